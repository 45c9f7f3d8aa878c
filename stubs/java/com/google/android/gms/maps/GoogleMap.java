/*
 * Stand-in written for this project for Google Maps (com.google.android.gms.maps), which is a
 * closed map renderer and service no package registry serves. Nothing draws a map: the
 * GoogleMap keeps its settings, camera target and markers (getMarkers() lists them in the order
 * added) and describes them as text on the placeholder of the SupportMapFragment that owns it.
 * A tap on a marker's line shows its info window, built through the InfoWindowAdapter, below
 * the list. Only the members this project calls are given, plus getMarkers() for tests.
 */
package com.google.android.gms.maps;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap implements Marker.Owner {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Makes the view of a marker's info window. */
    public interface InfoWindowAdapter {
        /** The whole window, or null to use getInfoContents inside a default frame. */
        View getInfoWindow(Marker marker);

        /** The window's contents, or null for a default window. */
        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private MapStyleOptions mapStyle;
    private InfoWindowAdapter infoWindowAdapter;
    private CameraUpdate camera;
    private Marker shownMarker;
    private LinearLayout placeholder;

    GoogleMap() {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Keeps the style; returns true as the style is always accepted. */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void animateCamera(CameraUpdate update) {
        // The camera takes the new target and zoom at once, and only the header text shows them.
        // The Maps SDK moves the camera in an animation.
        camera = update;
        refresh();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        refresh();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : markers) {
            marker.infoWindowClosed();
        }
        markers.clear();
        shownMarker = null;
        refresh();
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    @Override
    public void showInfoWindow(Marker marker) {
        if (shownMarker != null && shownMarker != marker) {
            shownMarker.infoWindowClosed();
        }
        shownMarker = marker;
        refresh();
    }

    /** Called by SupportMapFragment when its placeholder view is made (or dropped, with null). */
    void attach(LinearLayout placeholder) {
        this.placeholder = placeholder;
        refresh();
    }

    private void refresh() {
        final LinearLayout view = placeholder;
        if (view == null) {
            return;
        }
        // A call made off the main thread is run again on it through the placeholder. The Maps SDK
        // instead throws IllegalStateException for map calls made off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return;
        }
        view.removeAllViews();
        StringBuilder header = new StringBuilder("Map (stand-in): ").append(markers.size()).append(" markers");
        if (camera != null && camera.target != null) {
            header.append("\ncentre ").append(camera.target.latitude).append(", ")
                    .append(camera.target.longitude).append(" zoom ").append(camera.zoom);
        }
        view.addView(line(header.toString()));
        for (final Marker marker : markers) {
            TextView row = line("\u2022 " + (marker.getPosition() == null ? "?"
                    : marker.getPosition().latitude + ", " + marker.getPosition().longitude));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.showInfoWindow();
                }
            });
            view.addView(row);
        }
        if (shownMarker != null) {
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(shownMarker);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(shownMarker);
                }
            }
            if (window == null) {
                window = line(String.valueOf(shownMarker.getTag()));
            }
            if (window.getParent() instanceof LinearLayout) {
                ((LinearLayout) window.getParent()).removeView(window);
            }
            view.addView(window);
        }
    }

    private TextView line(String text) {
        TextView line = new TextView(placeholder.getContext());
        line.setText(text);
        return line;
    }
}
