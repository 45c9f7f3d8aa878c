/*
 * Stand-in written for this project for Google Maps (com.google.android.gms.maps), which is a
 * closed map renderer and service no package registry serves. What GoogleMap.addMarker makes a
 * Marker from: its position (the icon is kept but not drawn).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        // Stored only; nothing reads it, while Google Maps draws it.
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
