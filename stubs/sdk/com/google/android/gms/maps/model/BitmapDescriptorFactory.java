/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry here serves and which
 * needs Play services to draw: the map is a plain list of markers, each a tappable view with its
 * title; camera updates and bounds are kept as values; map and marker tap listeners are called.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_BLUE = 240f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }

    /**
     * A bitmap that could not be loaded (null) leaves the default red pin.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, HUE_RED);
    }
}
