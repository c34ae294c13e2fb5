/*
 * Stand-in for Google Maps' map object. It keeps the markers, the camera and the listeners, and
 * reports itself loaded as soon as a loaded callback is set.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private CameraUpdate camera;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapView.post(callback::onMapLoaded);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Position is ignored: pins line up in adding order, where Google Maps places each at its
     * coordinates.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        ImageView pin = new ImageView(mapView.getContext());
        if (options.getIcon() != null)
            pin.setImageBitmap(options.getIcon().getBitmap());
        pin.setContentDescription(options.getTitle());
        pin.setOnClickListener(v -> showInfoWindow(marker));
        mapView.markerRow.addView(pin);
        return marker;
    }

    private void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null)
                window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView title = new TextView(mapView.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        mapView.infoWindow.removeAllViews();
        mapView.infoWindow.addView(window);
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null)
                infoWindowClickListener.onInfoWindowClick(marker);
        });
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Only stores the update, like moveCamera; nothing moves or animates.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Removes every marker and the open info window.
     */
    public void clear() {
        mapView.markerRow.removeAllViews();
        mapView.infoWindow.removeAllViews();
    }
}
