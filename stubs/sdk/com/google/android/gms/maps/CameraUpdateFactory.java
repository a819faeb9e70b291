/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry here serves and which
 * needs Play services to draw: the map is a plain list of markers, each a tappable view with its
 * title; camera updates and bounds are kept as values; map and marker tap listeners are called.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds.getCenter(), 0, bounds, padding);
    }
}
