/*
 * Stand-in for Google Maps' marker.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;

    public Marker(MarkerOptions options) {
        // Only the title is kept; position and icon are dropped.
        title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }
}
