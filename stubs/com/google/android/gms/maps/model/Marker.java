/*
 * Stand-in for Google Play Services' Marker (the library is not served here).
 * A marker added to the stand-in GoogleMap, made from its MarkerOptions.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final String title;

    public Marker(MarkerOptions options) {
        // Keeps only the title.
        this.title = options.title;
    }

    public String getTitle() {
        return title;
    }
}
