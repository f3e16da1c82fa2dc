package com.google.android.gms.maps.model;

/** Plain stand-in for a marker image: the drawable resource it comes from. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
