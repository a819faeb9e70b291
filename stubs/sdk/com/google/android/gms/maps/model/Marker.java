/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry here serves and which
 * needs Play services to draw: the map is a plain list of markers, each a tappable view with its
 * title; camera updates and bounds are kept as values; map and marker tap listeners are called.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown as a text view with the title; the info window adds the snippet as it is when shown.
 */
public final class Marker {

    private final TextView mView;
    private final String mTitle;
    private String mSnippet;

    public Marker(MarkerOptions options, TextView view) {
        mView = view;
        mTitle = options.title;
        mSnippet = options.snippet;
        mView.setPadding(16, 16, 16, 16);
        if (options.icon.bitmap != null)
            mView.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(view.getResources(), options.icon.bitmap), null, null, null);
        else
            mView.setBackgroundColor(Color.HSVToColor(new float[]{options.icon.hue, 0.5f, 1f}));
        hideInfoWindow();
    }

    public TextView getView() {
        return mView;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void showInfoWindow() {
        mView.setText(mTitle + (mSnippet != null ? "\n" + mSnippet : ""));
    }

    public void hideInfoWindow() {
        mView.setText(mTitle);
    }

    public void remove() {
        if (mView.getParent() != null)
            ((ViewGroup) mView.getParent()).removeView(mView);
    }
}
