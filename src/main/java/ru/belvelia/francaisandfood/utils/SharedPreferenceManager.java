package ru.belvelia.francaisandfood.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import ru.belvelia.francaisandfood.models.PinIcon;
import ru.belvelia.francaisandfood.models.Place;

/**
 * Keeps the places, the pin icons, the user's points and the points not yet sent to the server, so
 * that they last between starts. Lists are stored as JSON.
 */
public class SharedPreferenceManager {

    private SharedPreferences mPref;
    private Gson mGson = new Gson();

    public SharedPreferenceManager(Context context) {
        mPref = context.getSharedPreferences("france_app", Context.MODE_PRIVATE);
    }

    /**
     * False until the first-run dialog has been shown.
     */
    public boolean isFirstRun() {
        return mPref.getBoolean("first_run", false);
    }

    public void setFirstRun(boolean value) {
        mPref.edit().putBoolean("first_run", value).apply();
    }

    /**
     * Never null: an empty array before the first load.
     */
    public Place[] getPlaces() {
        return mGson.fromJson(mPref.getString("places", "[]"), Place[].class);
    }

    public void setPlaces(Place[] places) {
        mPref.edit().putString("places", mGson.toJson(places)).apply();
    }

    public PinIcon[] getPinIcons() {
        return mGson.fromJson(mPref.getString("pins", "[]"), PinIcon[].class);
    }

    public void setPinIcons(PinIcon[] pins) {
        mPref.edit().putString("pins", mGson.toJson(pins)).apply();
    }

    public int getPoints() {
        return mPref.getInt("points", 0);
    }

    public void setPoint(int points) {
        mPref.edit().putInt("points", points).apply();
    }

    /**
     * Places answered right whose points the server has not confirmed yet, oldest first.
     */
    public ArrayList<Place> getSavedPoints() {
        return new ArrayList<>(Arrays.asList(mGson.fromJson(mPref.getString("saved_points", "[]"), Place[].class)));
    }

    public void addSavePoints(Place place) {
        ArrayList<Place> places = getSavedPoints();
        places.add(place);
        mPref.edit().putString("saved_points", mGson.toJson(places)).apply();
    }

    public void clearSavePoints() {
        mPref.edit().remove("saved_points").apply();
    }
}
