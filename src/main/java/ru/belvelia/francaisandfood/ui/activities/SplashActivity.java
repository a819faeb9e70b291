/*
 * Loads map data before the app opens, in a fixed sequence. onCreate requests pin icons; the pin
 * callback stores any non-null array and then requests places. The places callback stores any
 * non-null array, starts MainActivity and finishes the splash. Error strings are ignored, so a
 * failed request still moves the sequence forward and leaves the earlier FranceApp data in place.
 */
package ru.belvelia.francaisandfood.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.belvelia.francaisandfood.api.helper.PinIconsManager;
import ru.belvelia.francaisandfood.api.helper.PlacesManager;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.PinIcon;
import ru.belvelia.francaisandfood.models.Place;

public class SplashActivity extends BaseActivity implements PlacesManager.PlacesListener, PinIconsManager.PinListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PinIconsManager manager = new PinIconsManager(this, this);
        manager.getPins();
    }

    @Override
    protected void setClickListeners(View.OnClickListener listener) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onReceiveList(Place[] array, String error) {
        if (array != null)
            FranceApp.setPlaces(array);

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onReceiveList(PinIcon[] array, String error) {
        if (array != null)
            FranceApp.setPins(array);

        PlacesManager manager = new PlacesManager(this, this);
        manager.getPlaces();
    }
}
