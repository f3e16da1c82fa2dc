package com.google.android.gms.maps;

/** Plain stand-in for a camera move (a renderer, not rebuilt here): nothing is drawn, so it has no effect. */
public final class CameraUpdate {
}
