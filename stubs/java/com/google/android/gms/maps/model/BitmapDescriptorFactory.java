package com.google.android.gms.maps.model;

/** Plain stand-in for the factory of marker images. */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
