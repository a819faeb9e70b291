/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry here serves and which
 * needs Play services to draw: the map is a plain list of markers, each a tappable view with its
 * title; camera updates and bounds are kept as values; map and marker tap listeners are called.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Either a centre and a zoom, or bounds with a padding in pixels.
 */
public final class CameraUpdate {

    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
