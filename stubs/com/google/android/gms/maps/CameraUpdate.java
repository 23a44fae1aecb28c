/*
 * Stand-in for Google Play Services' CameraUpdate (the library is not served here).
 * Holds the target and zoom a CameraUpdateFactory call was given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
