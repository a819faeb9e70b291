/*
 * Shows a paged list of top-level lessons under a map header, and runs a chain of requests that
 * restores purchased lessons. Pages come from LessonsManager 14 at a time. Results arrive through
 * receiver objects that hold the fragment weakly; they add rows to the adapter and re-arm loading
 * on scroll. A restore run first fetches one lesson per stored market ID, then fetches restorable
 * lessons, then fetches and saves exercises for each collected lesson in turn. Each step is
 * started only from the previous step's callback, so mRestoreLessons, mIndex and mMarketItemIndex
 * are state shared across the run and are reset before it starts.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.helper.ExercisesManager;
import ru.belvelia.francaisandfood.api.helper.LessonsManager;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Exercise;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.models.PinIcon;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.adapters.LessonAdapter;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class LessonsFragment extends BaseFragment implements AbsListView.OnScrollListener,
        BaseActivity.LocationListener, AdapterView.OnItemClickListener {
    protected LessonAdapter mAdapter;
    protected ListView mListView;
    protected View mViewHeader;
    private ImageView mMapImage;
    private ArrayList<String> mMarketItems;
    private ArrayList<Lesson> mRestoreLessons;
    private int mMarketItemIndex;
    private int mIndex;

    public LessonsFragment() {
    }

    public static LessonsFragment getInstance() {
        LessonsFragment fragment = new LessonsFragment();
        return fragment;
    }

    @Override
    protected void getData() {
        // The second argument grows by 14 for each loaded page: page 0 sends 0 and page 2 sends
        // 28. The sub-list subclass passes its parent lesson's ID where -1L is passed here.
        new LessonsManager(mActivity, new LessonsResultReceiver(this, false))
                .getLessons(-1L, mPage * 14);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void setClickListeners(View.OnClickListener listeners) {
        // Uses mMapImage, which setData assigns; if this ran before setData it would throw on
        // null.
        mView.findViewById(R.id.refresh).setOnClickListener(listeners);
        mMapImage.setOnClickListener(listeners);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void setData(Bundle savedInstanceState) {
        mListView = (ListView) mView.findViewById(R.id.list_view);
        mView.findViewById(R.id.back_app_bar).setVisibility(View.GONE);

        // Inflated without a parent because the ListView takes ownership when the view is added as
        // a header.
        mViewHeader = LayoutInflater.from(mActivity).inflate(R.layout.item_list_header, null);
        mMapImage = (ImageView) mViewHeader.findViewById(R.id.image_map);
        // The header is added before setAdapter, which older ListView versions require. It is not
        // selectable, so taps on it never reach onItemClick. Because it occupies position 0,
        // onItemClick reads rows with getItemAtPosition rather than indexing the adapter.
        mListView.addHeaderView(mViewHeader, null, false);
        mAdapter = new LessonAdapter(mActivity, new ArrayList<Lesson>());
        mListView.setAdapter(mAdapter);
        // The listener is registered before the location request so that the result reaches
        // onLocationResult.
        mActivity.setLocationListener(this);
        ((MainActivity) mActivity).requestLocation();
        getData();
        updateView();
    }

    private void updateView() {
        // With a profile, the points balance is shown in both the main and the back app bar.
        // Without one, both are made INVISIBLE, which keeps their layout space.
        if (FranceApp.getProfile() != null) {
            ((TextView) mView.findViewById(R.id.cost_main))
                    .setText(String.valueOf(FranceApp.getPref().getPoints()));
            ((TextView) mView.findViewById(R.id.cost_back))
                    .setText(String.valueOf(FranceApp.getPref().getPoints()));
        } else {
            mView.findViewById(R.id.cost_main).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.cost_back).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached in onStart and cleared in onStop, so scrolls and taps don't start
        // requests or navigation while the fragment is stopped.
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mListView.setOnScrollListener(null);
        mListView.setOnItemClickListener(null);
    }

    @Override
    protected boolean showBottomMenu() {
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // isScroll works as a one-request gate. It is cleared before the fetch, so repeated
        // onScroll calls at the bottom don't send duplicates. It is set again only when a page
        // arrives. For example, a first visible row of 10 with 5 visible rows and 15 in total
        // triggers a load.
        if (isScroll && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isScroll = false;
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        // Refresh resets the shared restore state and then starts the restore chain. Without a
        // profile the user is logged out instead. Any other view wired to this listener, here the
        // map image, opens the map of all places.
        if (v.getId() == R.id.refresh) {
            if (FranceApp.getProfile() != null) {
                mRestoreLessons = new ArrayList<>();
                mIndex = 0;
                mMarketItemIndex = 0;
                mMarketItems = ((MainActivity) mActivity).restorePurchases();
                restoreLessonsByMarketId();
            } else {
                mActivity.logout();
            }
        } else {
            ((MainActivity) mActivity).replaceFragment(
                    MapFragment.getInstance(MapFragment.MapType.all, null));
        }
    }

    private void restoreLessons() {
        // A receiver with isRestore set sends the returned lessons into mRestoreLessons rather
        // than the adapter.
        new LessonsManager(mActivity, new LessonsResultReceiver(this, true)).restoreLessons();
    }

    protected void getExercises(Lesson lesson, boolean isRestore) {
        // isRestore selects what the callback does after saving: continue the restore chain, or
        // open the lesson's first exercise.
        new ExercisesManager(mActivity, new ExercisesResultReceiver(this, lesson, isRestore))
                .getExercises(lesson.getLessonID());
    }

    @Override
    public void onLocationResult(boolean isSuccessful) {
        if (isSuccessful) {
            // On success the activity is asked for the last location, which it delivers to
            // onLocationReceived.
            mActivity.getLastLocation();
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        // The static map request uses zoom 4 and a 600x300 size. It marks the device position and
        // adds place markers from addPlaces, and the image is loaded into the header.
        new UIUtils().loadImage(mActivity, "https://maps.googleapis.com/maps/api/staticmap?zoom="
                        + 4 + "&size=600x300&center=Montpellier&markers=color:blue%7C"
                        + location.getLatitude() + "," + location.getLongitude() + addPlaces(),
                mMapImage);
    }

    /**
     * Each place gets one marker for every pin whose category ID equals the place's parent ID. The
     * loop returns as soon as a marker is added for a place at index 6 or later. For example, with
     * matches at places 0, 2 and 6, it returns three markers after place 6. With no places it
     * returns an empty string.
     */
    private String addPlaces() {
        String markers = "";
        if (FranceApp.getPlaces() != null) {
            for (int i = 0; i < FranceApp.getPlaces().size(); i++) {
                for (PinIcon icon : FranceApp.getPins()) {
                    Place place = FranceApp.getPlaces().get(i);
                    if (place.getParentID() == icon.getCatplaceID()) {
                        markers += "&markers=icon:http://lessons-host.example/" + icon.getPictureX15()
                                + "|" + place.getLatitude() + "," + place.getLongitude();
                        if (i > 5) return markers;
                    }
                }
            }
        }
        return markers;
    }

    private void restoreLessonsByMarketId() {
        // Handles one market ID per call. Null IDs are skipped by recursing. When the list is
        // missing or exhausted, the chain moves on to restoreLessons. For a non-null ID, the chain
        // continues from onReceiveLesson.
        if (mMarketItems == null || mMarketItemIndex >= mMarketItems.size()) restoreLessons();
        else {
            String marketId = mMarketItems.get(mMarketItemIndex);
            mMarketItemIndex++;
            if (marketId != null)
                new LessonsManager(mActivity, new LessonsResultReceiver(this, false))
                        .getLessonByMarketKey(marketId);
            else restoreLessonsByMarketId();
        }
    }

    private void restoreLessonExercises() {
        // Handles one lesson per call and is called again from the exercises callback. Null
        // entries are skipped, and the chain ends quietly when the index passes the end of the
        // list.
        if (mRestoreLessons == null || mIndex >= mRestoreLessons.size()) return;
        Lesson lesson = mRestoreLessons.get(mIndex);
        mIndex++;
        if (lesson != null) getExercises(lesson, true);
        else restoreLessonExercises();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Lesson lesson = (Lesson) adapterView.getItemAtPosition(position);
        ((MainActivity) mActivity).replaceFragment(LessonsSubItemsFragment.getInstance(lesson));
    }

    /**
     * Holds the fragment through a WeakReference so that a pending request doesn't keep it alive.
     * If the fragment has been collected, get() returns null, the resulting exception is
     * swallowed, and the result is dropped.
     */
    static class LessonsResultReceiver implements LessonsManager.LessonsListener {
        private WeakReference<LessonsFragment> mWeakRef;
        private boolean isRestore;

        LessonsResultReceiver(LessonsFragment fragment, boolean isRestore) {
            mWeakRef = new WeakReference<>(fragment);
            this.isRestore = isRestore;
        }

        @Override
        public void onReceiveList(Lesson[] lessons, String error) {
            LessonsFragment fragment = mWeakRef.get();
            try {
                if (lessons != null) {
                    if (isRestore) {
                        // The restore branch appends to the shared list and advances the exercise
                        // chain. mRestoreLessons must already exist, as set up by the refresh
                        // click.
                        fragment.mRestoreLessons.addAll(Arrays.asList(lessons));
                        fragment.restoreLessonExercises();
                    } else {
                        fragment.mAdapter.addAll(Arrays.asList(lessons));
                        fragment.mPage++;
                        // An empty page leaves isScroll false, so scrolling stops asking for more
                        // pages.
                        fragment.isScroll = lessons.length > 0;
                    }
                } else if (error != null) new UIUtils().showSnackar(fragment.mActivity, error);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onReceiveLesson(Lesson lesson, String error) {
            LessonsFragment fragment = mWeakRef.get();
            if (lesson != null) {
                try {
                    // Each lesson fetched by market key is collected and the next market ID is
                    // requested.
                    fragment.mRestoreLessons.add(lesson);
                    fragment.restoreLessonsByMarketId();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Attaches the fetched exercises to the lesson and stores it as a user lesson. It then either
     * advances the restore chain or opens the lesson at exercise index 0.
     */
    private static class ExercisesResultReceiver implements ExercisesManager.ExercisesListener {

        private WeakReference<LessonsFragment> mWeakRef;
        private Lesson mLesson;
        private boolean isRestore;

        private ExercisesResultReceiver(LessonsFragment fragment, Lesson lesson, boolean isRestore) {
            mWeakRef = new WeakReference<>(fragment);
            mLesson = lesson;
            this.isRestore = isRestore;
        }

        @Override
        public void onReceiveList(Exercise[] exercises, String error) {
            LessonsFragment fragment = mWeakRef.get();
            try {
                if (exercises != null) {
                    mLesson.setExercises(exercises);
                    FranceApp.getDataBase().setUserLesson(mLesson);
                    if (isRestore) fragment.restoreLessonExercises();
                    else ((MainActivity) fragment.mActivity).openFragmentBasedOnExercise(mLesson, 0);
                } else if (error != null)
                    new UIUtils().showSnackar(fragment.mActivity, error);
            } catch (Exception ignored) {
            }
        }
    }
}
