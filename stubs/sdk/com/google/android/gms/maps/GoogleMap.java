/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry here serves and which
 * needs Play services to draw: the map is a plain list of markers, each a tappable view with its
 * title; camera updates and bounds are kept as values; map and marker tap listeners are called.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {

        /**
         * false lets the map open the marker's info window.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    private final ViewGroup mView;
    private CameraUpdate mCamera;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;

    GoogleMap(ViewGroup view) {
        mView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapClickListener != null)
                    mMapClickListener.onMapClick(mCamera != null ? mCamera.target : null);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, new TextView(mView.getContext()));
        marker.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // unless the listener took the tap, the info window opens, or is drawn again
                if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker))
                    marker.showInfoWindow();
            }
        });
        mView.addView(marker.getView());
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }
}
