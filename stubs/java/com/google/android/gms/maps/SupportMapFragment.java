/*
 * Stand-in written for this project for Google Maps (com.google.android.gms.maps), which is a
 * closed map renderer and service no package registry serves. A Fragment whose view is a plain
 * placeholder (a solid-coloured panel listing the markers as text) instead of a map, and that
 * hands its GoogleMap to getMapAsync callbacks on the main thread, as the real one does once the
 * map is loaded. Used from layouts as
 * <fragment android:id="@+id/map" android:name="com.google.android.gms.maps.SupportMapFragment" .../>.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout placeholder = new LinearLayout(inflater.getContext());
        placeholder.setOrientation(LinearLayout.VERTICAL);
        placeholder.setBackgroundColor(0xFFDDE6D5);
        int padding = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
        placeholder.setPadding(padding, padding, padding, padding);
        map.attach(placeholder);
        return placeholder;
    }

    @Override
    public void onDestroyView() {
        map.attach(null);
        super.onDestroyView();
    }

    /** Calls back with the map on the main thread, after the current work there. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call this here. The Maps SDK requires getMapAsync to be called on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
