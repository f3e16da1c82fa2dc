package com.google.android.gms.maps.model;

/** Plain stand-in for a map marker (a renderer, not rebuilt here): its position, title and icon. */
public final class Marker {

    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }
}
