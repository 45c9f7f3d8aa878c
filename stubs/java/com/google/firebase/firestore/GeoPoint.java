/*
 * Stand-in for the Firebase SDK, written for this project because no package registry here
 * serves Firebase. A latitude/longitude pair. In a document file it is the JSON object
 * {"latitude": 19.43, "longitude": -99.13}; Gson maps that onto the two fields below by name.
 */
package com.google.firebase.firestore;

public final class GeoPoint {

    private double latitude;
    private double longitude;

    public GeoPoint(double latitude, double longitude) {
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException("Latitude must be in the range of [-90, 90]");
        }
        if (longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("Longitude must be in the range of [-180, 180]");
        }
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
