/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry here serves and which
 * needs Play services to draw: the map is a plain list of markers, each a tappable view with its
 * title; camera updates and bounds are kept as values; map and marker tap listeners are called.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker's icon: a picture, or the default pin in a hue.
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
