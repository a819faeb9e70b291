/*
 * Shows a Google map of an exercise's places and lets the user answer questions about them.
 * setData reads the map type and exercise from the arguments. With a profile it first loads order
 * places through OrdersResultReceiver and only then asks for location; without one it asks for
 * location at once. Once a location arrives, MapIsReady draws the user marker and the place
 * markers, each kept in mMarkers under its place ID and carrying its Place as JSON in the snippet.
 * MarkerClickListener reads that JSON back to open a QuestionDialog. A correct answer removes the
 * marker, removes the place from the hosting exercise's lesson, and adds points.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.helper.OrderPlaceManager;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Exercise;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.models.OrderPlace;
import ru.belvelia.francaisandfood.models.PinIcon;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.models.PlaceId;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.ui.activities.LoginActivity;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.dialogs.CompletedAnswersDialog;
import ru.belvelia.francaisandfood.ui.dialogs.CorrectAnswerDialog;
import ru.belvelia.francaisandfood.ui.dialogs.QuestionDialog;
import ru.belvelia.francaisandfood.utils.DownloadPinIcon;

public class MapFragment extends BaseFragment
        implements BaseActivity.LocationListener, QuestionDialog.DialogResultListener, CorrectAnswerDialog.DialogResultListener {
    private MapType mMapType;
    private SupportMapFragment mapFragment;
    private GoogleMap mGoogleMap;
    private LatLng mSelectedLatLng;
    /**
     * Markers keyed by place ID. An entry can hold null when addMarker could not build the marker.
     * The size counts those entries too, and it decides both the camera fit and when every
     * question is done.
     */
    private LongSparseArray<Marker> mMarkers;
    private Exercise mExercise;
    /**
     * Places returned by OrderPlaceManager. It stays null without a profile or without a response,
     * and then no exercise place is filtered out.
     */
    private ArrayList<OrderPlace> mOrderPlaces;


    /**
     * Stores the map type under "data" and the exercise under "exercise", the keys setData reads
     * back.
     */
    public static MapFragment getInstance(MapType mapType, Exercise exercise) {
        MapFragment fragment = new MapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", mapType);
        bundle.putParcelable("exercise", exercise);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map;
    }

    @Override
    protected void getData() {
    }


    @Override
    protected void setClickListeners(View.OnClickListener listeners) {
        mView.findViewById(R.id.back).setOnClickListener(listeners);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        mMarkers = new LongSparseArray<>();
        // Registering before any location request lets onLocationResult and onLocationReceived
        // reach this fragment.
        mActivity.setLocationListener(this);
        mMapType = (MapType) getArguments().getSerializable("data");
        mExercise = getArguments().getParcelable("exercise");

        // The map is a child fragment from the layout, and onDestroyView removes it again.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (FranceApp.getProfile() != null) {
            ((TextView) mView.findViewById(R.id.cost_back)).setText(String.valueOf(FranceApp.getPref().getPoints()));
        } else {
            mView.findViewById(R.id.cost_back).setVisibility(View.INVISIBLE);
        }

        ((TextView) mView.findViewById(R.id.title_back)).setText(mActivity.getString(R.string.map));

        // With a profile, location is requested only after order places arrive, so the filter in
        // MapIsReady can use them. On API 23 and later permission is asked first; older versions
        // read the last location directly.
        if (FranceApp.getProfile() != null) {
            OrderPlaceManager orderPlaceManager = new OrderPlaceManager(mActivity, new OrdersResultReceiver(this));
            orderPlaceManager.getOrderPlaces();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mActivity.requestLocationPermission();
            } else {
                mActivity.getLastLocation();
            }
        }

    }

    @Override
    protected boolean showBottomMenu() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // commitAllowingStateLoss lets the removal go through even after state has been saved,
        // where a plain commit would throw.
        mGoogleMap = null;
        if (mapFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
        }
        mapFragment = null;
    }

    @Override
    public void onLocationResult(boolean isPermission) {
        if (isPermission) {
            mActivity.getLastLocation();
        } else {
            // Without permission the map is still loaded, placed at whatever FranceApp holds as
            // the last location.
            mapFragment.getMapAsync(new MapIsReady(this));
        }
    }


    @Override
    public void onLocationReceived(Location location) {
        mapFragment.getMapAsync(new MapIsReady(this));
    }


    @Override
    public void onClick(View v) {
        mActivity.onBackPressed();
    }

    @Override
    public void OnDialogResultReceiver(boolean result, boolean auth, Place place) {
        if (auth) {
            // Request code 3 is the one onActivityResult matches.
            startActivityForResult(new Intent(mActivity, LoginActivity.class).putExtra("data", true), 3);
        } else if (result) {
            // The place leaves the lesson and mMarkers before CorrectAnswerDialog reports back, so
            // OnDialogResultReceiver() sees the remaining count.
            removePoints(place.getPlaceID());
            new CorrectAnswerDialog(mActivity, place, this);
            // The entry may be null when addMarker failed, so the map marker is removed only if
            // present, while the key is removed regardless.
            if (mMarkers.get(place.getPlaceID()) != null) {
                mMarkers.get(place.getPlaceID()).remove();
            }
            mMarkers.remove(place.getPlaceID());
            if (FranceApp.getProfile() != null) {
                FranceApp.getPref().addSavePoints(place);
                ((MainActivity) mActivity).syncBalance();
            }

            if (FranceApp.getProfile() != null) {
                ((TextView) mView.findViewById(R.id.cost_back)).setText(String.valueOf(FranceApp.getPref().getPoints()));
            } else {
                mView.findViewById(R.id.cost_back).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 with RESULT_OK is consumed here. A cancelled login falls through to default and,
        // like every other code, goes to the superclass.
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    break;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Edits the lesson held in ExerciseFragment6's arguments. It takes the exercise at position
     * "data", deletes the PlaceId equal to placeID, and puts the lesson back under "lessons" so
     * that fragment sees the shorter list.
     */
    private void removePoints(long placeID) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        ExerciseFragment6 fragment = (ExerciseFragment6) fragmentManager.findFragmentByTag(ExerciseFragment6.class.getSimpleName());
        Bundle bundle = fragment.getArguments();
        Lesson lesson = bundle.getParcelable("lessons");
        int pos = bundle.getInt("data");
        for (PlaceId place : lesson.getExercises().get(pos).getPlaceID()) {
            if (place.getPlaceID() == placeID) {
                // Breaking right after the removal ends the for-each before its iterator runs
                // again, which would otherwise throw ConcurrentModificationException.
                lesson.getExercises().get(pos).getPlaceID().remove(place);
                break;
            }
        }
        bundle.putParcelable("lessons", lesson);
    }

    @Override
    public void OnDialogResultReceiver() {
        // Called when CorrectAnswerDialog closes. An empty mMarkers means no answerable place is
        // left.
        if (mMarkers.size() == 0) {
            new CompletedAnswersDialog(mActivity);
        }
    }


    /**
     * Place markers carry a Place as JSON in their snippet; the blue user-position marker has
     * none.
     */
    private static class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
        private WeakReference<MapFragment> mWeakRef;

        private MarkerClickListener(MapFragment fragment) {
            mWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            MapFragment fragment = mWeakRef.get();
            if (fragment != null) {
                if (marker.getSnippet() != null) {
                    Place place = new Gson().fromJson(marker.getSnippet(), Place.class);
                    // The snippet holds the address only while an info window may be drawn, then
                    // gets the JSON back for the next tap.
                    marker.setSnippet(place.getAddress());
                    // Both all and questionPlaces open a QuestionDialog; its boolean argument is
                    // true only for questionPlaces.
                    if (fragment.mMapType == MapType.questionPlaces || fragment.mMapType == MapType.all) {
                        marker.hideInfoWindow();
                        marker.setSnippet(new Gson().toJson(place, Place.class));
                        new QuestionDialog(fragment.mActivity, place,
                                fragment.mMapType == MapType.questionPlaces, fragment);
                        // Centring 0.15 degrees of latitude south of the place at zoom 10 puts the
                        // pin above the middle of the screen; a place at 48.85 centres the camera
                        // on 48.70.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatitude() - 0.15, place.getLongitude()), 10f);
                        fragment.mGoogleMap.moveCamera(cu);
                        return true;
                    } else {
                        marker.showInfoWindow();
                        marker.setSnippet(new Gson().toJson(place, Place.class));
                        // The window is open with the address; the default action would draw it
                        // again with the JSON.
                        return true;
                    }
                } else {
                    // Returning false below also lets the map run its default handling for this
                    // marker.
                    marker.showInfoWindow();
                }
            }
            return false;
        }
    }


    /**
     * Map setup continues from here whether or not a list came back, since location is requested
     * in both cases.
     */
    private static class OrdersResultReceiver implements OrderPlaceManager.OrderPlaceListener {
        private WeakReference<MapFragment> mWeakRef;

        private OrdersResultReceiver(MapFragment fragment) {
            mWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceiveList(ArrayList<OrderPlace> response, String error) {
            MapFragment fragment = mWeakRef.get();
            // Any exception, including one from a fragment that has been collected, is dropped,
            // and then no location is requested.
            try {
                if (response != null) {
                    fragment.mOrderPlaces = response;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fragment.mActivity.requestLocationPermission();
                } else {
                    fragment.mActivity.getLastLocation();
                }
            } catch (Exception e) {
            }
        }
    }

    private static class MapIsReady implements OnMapReadyCallback {
        private WeakReference<MapFragment> mWeakRef;

        private MapIsReady(MapFragment fragment) {
            mWeakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapFragment fragment = mWeakRef.get();
            if (fragment != null) {
                fragment.mGoogleMap = googleMap;
                // The user position comes from FranceApp rather than the Location passed to
                // onLocationReceived.
                fragment.mSelectedLatLng = new LatLng(FranceApp.getLastLocation().getLatitude(),
                        FranceApp.getLastLocation().getLongitude());

                googleMap.addMarker(new MarkerOptions().position(fragment.mSelectedLatLng)
                        .title(fragment.mActivity.getString(R.string.current_position))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)
                        )
                );
                if (FranceApp.getPlaces() != null && !FranceApp.getPlaces().isEmpty()) {
                    LatLngBounds.Builder bld = new LatLngBounds.Builder();
                    for (Place place : FranceApp.getPlaces()) {
                        switch (fragment.mMapType) {
                            case all:
                                bld.include(fragment.addMarker(googleMap, place));
                                break;
                            case questionPlaces:
                            case selectedPlaces:
                                // Selected and question maps show only places whose ID is in the
                                // exercise, skipping those in mOrderPlaces once that list is
                                // loaded.
                                for (PlaceId placeId : fragment.mExercise.getPlaceID()) {
                                    if (place.getPlaceID() == placeId.getPlaceID()) {
                                        if (fragment.mOrderPlaces == null) {
                                            // addMarker returns the position even when no marker
                                            // was made, so the bounds still include that place.
                                            bld.include(fragment.addMarker(googleMap, place));
                                        } else if (!fragment.isPlaceWasChecked(place)) {
                                            bld.include(fragment.addMarker(googleMap, place));
                                        }
                                    }
                                }
                                break;
                        }
                    }
                    // The camera fits all added place markers with 200 px padding. With none added
                    // it centres on the user at zoom 10, as without places.
                    googleMap.moveCamera(fragment.mMarkers.size() > 0 ? CameraUpdateFactory.newLatLngBounds(bld.build(), 200)
                            : CameraUpdateFactory.newLatLngZoom(fragment.mSelectedLatLng, 10f));
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(FranceApp.getLastLocation().getLatitude(),
                                    FranceApp.getLastLocation().getLongitude()),
                            10f));
                }

                // Marker clicks are handled only from here on, after all markers exist.
                googleMap.setOnMarkerClickListener(new MarkerClickListener(fragment));

            }
        }
    }

    /**
     * Picks the pin whose catplaceID equals the place's parentID and downloads its
     * density-specific picture; get() blocks the calling thread until the bitmap arrives. If no
     * pin matches or anything throws, marker stays null. That null is still stored under the place
     * ID, and the position is returned either way.
     */
    private LatLng addMarker(GoogleMap googleMap, Place place) {
        LatLng ll = new LatLng(place.getLatitude(), place.getLongitude());
        Marker marker = null;
        try {
            for (PinIcon pin : FranceApp.getPins()) {
                if (pin.getCatplaceID() == place.getParentID()) {
                    marker = googleMap.addMarker(new MarkerOptions()
                            .position(ll)
                            .title(place.getName())
                            .snippet(new Gson().toJson(place, Place.class))
                            .icon(BitmapDescriptorFactory.fromBitmap(new DownloadPinIcon()
                                    .execute(
                                            "http://app-server.example/" + pin.getPicture(mActivity.mDensity))
                                    .get()))
                    );
                    break;
                }
            }
        } catch (Exception e) {

        }
        mMarkers.put(place.getPlaceID(), marker);
        return ll;
    }

    /**
     * Linear scan of mOrderPlaces by place ID; the only caller checks the list for null first.
     */
    private boolean isPlaceWasChecked(Place place) {
        for (OrderPlace orderPlace : mOrderPlaces) {
            if (orderPlace.getPlaceID() == place.getPlaceID()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides which places MapIsReady draws and whether a marker tap opens a QuestionDialog or
     * just shows the address.
     */
    public enum MapType {
        all,
        selectedPlaces,
        questionPlaces,
    }


}
