package com.google.android.gms.common;

/** Plain stand-in for Google Play services, which is not rebuilt here: the one result the app checks. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
