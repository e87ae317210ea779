/*
 * Stands in for Google Play services' GoogleMap (play-services-maps). It keeps the camera, circles
 * and markers it is given and writes them as plain text into the SupportMapFragment's TextView.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Maps SDK, nothing is drawn, and addCircle and addMarker return nothing where the SDK
 * returns a Circle and a Marker; the text is rebuilt in full after every change.
 */
public class GoogleMap {

    private final List<CircleOptions> circles = new ArrayList<>();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget;
    private float cameraZoom;
    private TextView view;

    GoogleMap() {
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
        show();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    void setView(TextView view) {
        this.view = view;
        show();
    }

    private void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Mapa");
        if (cameraTarget != null) {
            text.append("\nCâmera: ").append(format(cameraTarget)).append(" zoom ").append(cameraZoom);
        }
        for (CircleOptions circle : circles) {
            text.append("\nCírculo: ").append(format(circle.getCenter())).append(" raio ").append(circle.getRadius()).append(" m");
        }
        for (MarkerOptions marker : markers) {
            text.append("\nMarcador: ").append(format(marker.getPosition()));
        }
        view.setText(text);
    }

    private static String format(LatLng latLng) {
        return latLng == null ? "-" : latLng.latitude + ", " + latLng.longitude;
    }
}
