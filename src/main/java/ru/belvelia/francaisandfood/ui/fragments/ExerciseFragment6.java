/*
 * Shows a map exercise: the question texts, an optional button leading to a full map of the
 * exercise's places, and an embedded map with the user's position and those places. setData
 * registers the fragment as the activity's location listener and asks for permission or the last
 * location. The activity answers through onLocationResult or onLocationReceived, and both paths
 * end in getMapAsync with a MapIsReady callback. MapIsReady reads the location stored in
 * FranceApp, places markers through addMarker and fits the camera. The lesson and the exercise
 * index come from the arguments bundle written by getInstance.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.models.PinIcon;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.models.PlaceId;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.utils.DownloadPinIcon;

public class ExerciseFragment6 extends BaseFragment implements BaseActivity.LocationListener {

    private int mPosition;
    private Lesson mLesson;

    private SupportMapFragment mapFragment;

    /**
     * Stores the lesson and the zero-based exercise index in the arguments, so they survive
     * recreation and are read back in setData.
     */
    public static ExerciseFragment6 getInstance(Lesson lesson, int position) {
        ExerciseFragment6 fragment = new ExerciseFragment6();
        Bundle args = new Bundle();
        args.putParcelable("lessons", lesson);
        args.putInt("data", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercise_type_6;
    }

    @Override
    protected void setClickListeners(View.OnClickListener clickListener) {
        mView.findViewById(R.id.back).setOnClickListener(clickListener);
        mView.findViewById(R.id.next).setOnClickListener(clickListener);
        mView.findViewById(R.id.btn).setOnClickListener(clickListener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        // Registered before asking for permission or location, so the activity's answer reaches
        // this fragment.
        mActivity.setLocationListener(this);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);

        // Runtime permission requests exist from API 23 onward. Older versions fetch the location
        // at once and answer through onLocationReceived.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.requestLocationPermission();
        } else {
            mActivity.getLastLocation();
        }

        mLesson = getArguments().getParcelable("lessons");
        mPosition = getArguments().getInt("data");
        // The counter set below is evaluated left to right as integer addition first, so position
        // 2 in a lesson of 5 exercises shows "3/5".
        mView.findViewById(R.id.cost_back).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.title_back)).setText(mPosition + 1 + "/" + mLesson.getExercises().size());
        ((TextView) mView.findViewById(R.id.question)).setText(mLesson.getExercises().get(mPosition).getQuestion());
        ((TextView) mView.findViewById(R.id.question2)).setText(mLesson.getExercises().get(mPosition).getQuestion2());
        // The button shows only when the exercise has button text and at least one place ID. Its
        // click opens the full map of those places.
        mView.findViewById(R.id.btn).setVisibility((mLesson.getExercises().get(mPosition).getButton() != null && !mLesson.getExercises().get(mPosition).getPlaceID().isEmpty()) ? View.VISIBLE : View.GONE);
        ((TextView) mView.findViewById(R.id.btn)).setText(mLesson.getExercises().get(mPosition).getButton());
    }

    @Override
    public void onDestroyView() {
        // Removes the child map fragment explicitly. commitAllowingStateLoss lets the commit go
        // through even after the state has been saved.
        if (mapFragment != null)
            getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
        mapFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onLocationResult(boolean isObtainedAccess) {
        // If access is granted, the location is fetched and its arrival builds the map through
        // onLocationReceived. If access is denied, the map is built straight away with whatever
        // location FranceApp already holds.
        if (isObtainedAccess) {
            mActivity.getLastLocation();
        } else {
            mapFragment.getMapAsync(new MapIsReady(this));
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        // The location argument is not read here; MapIsReady takes the position from FranceApp
        // instead.
        mapFragment.getMapAsync(new MapIsReady(this));
    }

    @Override
    protected boolean showBottomMenu() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                mActivity.onBackPressed();
                break;
            }
            case R.id.next: {
                ((MainActivity) mActivity).openFragmentBasedOnExercise(mLesson, mPosition + 1);
                break;
            }
            case R.id.btn: {
                ((MainActivity) mActivity).replaceFragment(MapFragment.getInstance(MapFragment.MapType.questionPlaces, mLesson.getExercises().get(mPosition)));
                break;
            }
        }
    }

    /**
     * Holds the fragment weakly, so a pending map callback does not keep a destroyed fragment
     * alive.
     */
    private static class MapIsReady implements OnMapReadyCallback {
        private WeakReference<ExerciseFragment6> mWeakRef;

        private MapIsReady(ExerciseFragment6 exerciseFragment6) {
            mWeakRef = new WeakReference<>(exerciseFragment6);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            final ExerciseFragment6 fragment = mWeakRef.get();
            try {
                // A tap anywhere on the map runs the same click handler as the button.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        fragment.mView.findViewById(R.id.btn).performClick();
                    }
                });
                // Adds a blue marker at the user's position from FranceApp. This position is not
                // added to the camera bounds below.
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(FranceApp.getLastLocation().getLatitude(), FranceApp.getLastLocation().getLongitude()))
                        .title(fragment.mActivity.getString(R.string.current_position))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                if (FranceApp.getPlaces() != null && !FranceApp.getPlaces().isEmpty()) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Place place : FranceApp.getPlaces()) {
                        // Keeps only places whose ID appears in the exercise's place list. Each
                        // match gets a marker, and its coordinates extend the bounds.
                        for (PlaceId pl : fragment.mLesson.getExercises().get(fragment.mPosition).getPlaceID()) {
                            if (place.getPlaceID() == pl.getPlaceID()) {
                                builder.include(fragment.addMarker(googleMap, place));
                            }
                        }
                    }
                    // Fits all matched places with 200 px of padding. If no place matched,
                    // builder.build() throws IllegalStateException, and the catch below leaves the
                    // camera unmoved.
                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
                    googleMap.moveCamera(cu);
                } else {
                    // When no places are loaded, the camera centres on the user at zoom 10.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(FranceApp.getLastLocation().getLatitude(), FranceApp.getLastLocation().getLongitude()), 10.0f));
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Adds a marker for the place using the icon of the first pin whose category ID equals the
     * place's parent ID, then stops searching. The coordinates are returned even when no pin
     * matched or the download failed. In that case no marker is added, but the place still counts
     * toward the camera bounds.
     */
    private LatLng addMarker(GoogleMap googleMap, Place place) {
        final LatLng latlng = new LatLng(place.getLatitude(), place.getLongitude());
        try {
            for (PinIcon pinIcon : FranceApp.getPins()) {
                if (pinIcon.getCatplaceID() == place.getParentID()) {
                    // waits for the pin icon download to finish
                    Bitmap b = new DownloadPinIcon().execute("http://content.example/" + pinIcon.getPicture(mActivity.mDensity)).get();
                    googleMap.addMarker(new MarkerOptions().position(latlng).title(place.getName()).snippet(place.getAddress()).icon(BitmapDescriptorFactory.fromBitmap(b)));
                    break;
                }
            }
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null".
            Log.e("error", String.valueOf(ex.getMessage()));
        }
        return latlng;
    }

    @Override
    protected void getData() {

    }
}
