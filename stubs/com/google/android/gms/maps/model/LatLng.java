/*
 * Stand-in for Google Play Services' LatLng (the library is not served here).
 * A latitude/longitude pair.
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // No clamping or wrapping, unlike Play Services.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
