// Stand-in for Google Maps' GoogleMap (no pre-AndroidX maps library is served): records the markers
// placed and where the camera was moved, and shows them as text in its view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.show(this);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        view.show(this);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The markers placed so far, oldest first (for a run to read what the map shows). */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Where the camera points now. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("Map at " + cameraTarget + ", zoom " + cameraZoom);
        for (Marker marker : markers) {
            text.append('\n').append(marker.getTitle()).append(' ').append(marker.getPosition());
        }
        return text.toString();
    }
}
