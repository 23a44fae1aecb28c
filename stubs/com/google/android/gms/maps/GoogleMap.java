/*
 * Stand-in for Google Play Services' GoogleMap (the library is not served here).
 * Draws nothing; keeps the added markers, the marker click listener and the camera target.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener onMarkerClickListener;
    private LatLng cameraTarget;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Stored but never invoked.
        this.onMarkerClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        // Zoom is ignored and nothing moves, unlike Play Services.
        cameraTarget = update.target;
    }

    /** Markers added so far (a stand-in accessor, for reading the map's state). */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Where the camera was last sent (a stand-in accessor, for reading the map's state). */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
