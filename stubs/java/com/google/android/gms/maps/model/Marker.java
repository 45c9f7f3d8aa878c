/*
 * Stand-in written for this project for Google Maps (com.google.android.gms.maps), which is a
 * closed map renderer and service no package registry serves. A marker on a GoogleMap: position
 * and tag, and an info window that showInfoWindow() builds through the map's
 * InfoWindowAdapter and shows on the map's placeholder.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** What a marker asks of the map that owns it. */
    public interface Owner {
        void showInfoWindow(Marker marker);
    }

    private final Owner owner;
    private final LatLng position;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        // The options' icon is dropped; only the position is read.
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        owner.showInfoWindow(this);
    }

    /** Called by the map when another marker's window replaces this one's, or on clear(). */
    public void infoWindowClosed() {
        infoWindowShown = false;
    }
}
