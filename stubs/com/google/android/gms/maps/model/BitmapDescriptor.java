/*
 * Stand-in for Google Play Services' BitmapDescriptor (the library is not served here).
 * Holds the marker image it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
