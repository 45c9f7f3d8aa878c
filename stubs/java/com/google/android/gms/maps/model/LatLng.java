/*
 * Stand-in written for this project for Google Maps (com.google.android.gms.maps), which is a
 * closed map renderer and service no package registry serves. A latitude/longitude pair.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept as given; Google Maps clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
