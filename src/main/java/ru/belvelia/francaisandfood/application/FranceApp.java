/*
 * Application class that wires up crash reporting, the VK and Twitter SDKs, the local database,
 * preferences and the Volley queue, then exposes them through static accessors. These statics are
 * set only in onCreate, so callers must run after the application is created. Profile, places and
 * pin icons are loaded lazily from storage on first read and cached in memory. Their setters write
 * to storage and to the cache together.
 */
package ru.belvelia.francaisandfood.application;

import android.app.Application;
import android.location.Location;

import com.android.volley.RequestQueue;
import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.core.Twitter;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;

import ru.belvelia.francaisandfood.api.request.CustomRequest;
import ru.belvelia.francaisandfood.database.DataBase;
import ru.belvelia.francaisandfood.database.DataBaseHelper;
import ru.belvelia.francaisandfood.models.PinIcon;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.models.Profile;
import ru.belvelia.francaisandfood.utils.SharedPreferenceManager;

public class FranceApp extends Application {

    private static RequestQueue mRequestQueue;
    private static DataBaseHelper mDataBase;
    private static SharedPreferenceManager sPref;

    private static Location mLastLocation;
    private static Profile mProfile;
    private static List<Place> mPlaces;
    private static List<PinIcon> mPins;


    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        VKSdk.initialize(this);
        Twitter.initialize(this);

        DataBase dataBase = new DataBase(this);
        dataBase.getWritableDatabase();
        mDataBase = new DataBaseHelper(dataBase);

        sPref = new SharedPreferenceManager(this);

        mRequestQueue = CustomRequest.getInstance(this).getRequestQueue();
    }

    /**
     * The profile is cached after the first database read, but while the stored profile is null
     * each call queries the database again.
     */
    public static Profile getProfile() {
        if (mProfile == null) {
            mProfile = mDataBase.getProfile();
        }
        return mProfile;
    }

    /**
     * Updates the cache and persists the profile, so the next getProfile needs no database read.
     */
    public static void setProfile(Profile profile) {
        mProfile = profile;
        mDataBase.setProfile(profile);
    }

    /**
     * Clears both the cache and the profile table, so the next getProfile reads the database
     * again.
     */
    public static void deleteCurrentProfile() {
        mProfile = null;
        mDataBase.clearTable("profile");
    }

    public static DataBaseHelper getDataBase() {
        return mDataBase;
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * With no stored fix, this returns a new Location at latitude 0, longitude 0 with an empty
     * provider. That Location is not cached, so only setLastLocation can make a real value stick.
     */
    public static Location getLastLocation() {
        if (mLastLocation != null) {
            return mLastLocation;
        } else {
            Location defaultLoc = new Location("");
            defaultLoc.setLatitude(0.0);
            defaultLoc.setLongitude(0.0);
            return defaultLoc;
        }
    }

    public static void setLastLocation(Location mLastLocation) {
        FranceApp.mLastLocation = mLastLocation;
    }

    public static List<Place> getPlaces() {
        if (mPlaces == null) {
            // Arrays.asList wraps the stored array as a fixed-size list: elements can be replaced,
            // but add and remove throw.
            mPlaces = Arrays.asList(sPref.getPlaces());
        }
        return mPlaces;
    }

    /**
     * Saves first, then replaces the cache, so the next getPlaces returns the new list without
     * reading preferences.
     */
    public static void setPlaces(Place[] places) {
        sPref.setPlaces(places);
        mPlaces = Arrays.asList(places);
    }

    public static List<PinIcon> getPins() {
        if (mPins == null) {
            mPins = Arrays.asList(sPref.getPinIcons());
        }
        return mPins;
    }

    /**
     * Works the same way as setPlaces, but for pin icons.
     */
    public static void setPins(PinIcon[] pins) {
        sPref.setPinIcons(pins);
        mPins = Arrays.asList(pins);
    }

    public static SharedPreferenceManager getPref() {
        return sPref;
    }
}
