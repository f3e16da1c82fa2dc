package com.google.android.gms.maps;

/** Plain stand-in for the map's UI settings (a renderer, not rebuilt here): nothing is drawn, so they change nothing. */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
