/*
 * Lists the child lessons of a parent lesson passed in the arguments, and opens or sells them.
 * Pages load as in the parent class, but filtered by the parent's ID. A tap picks among opening an
 * owned lesson, opening a free one, logging in, or one of three purchase paths. Store purchases
 * come back through billingResult and point purchases through BuyResultReceiver. Every path ends
 * in getExercises, which saves the lesson and opens its first exercise. The fragment registers as
 * the billing listener in setData and unregisters in onDestroyView.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.helper.LessonsManager;
import ru.belvelia.francaisandfood.api.helper.SimpleManager;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.dialogs.PurchaseDialog;
import ru.belvelia.francaisandfood.ui.dialogs.PurchasePointDialog;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class LessonsSubItemsFragment extends LessonsFragment
        implements PurchaseDialog.DialogResultListener,
        PurchasePointDialog.DialogResultListener, MainActivity.BillingListener {

    private Lesson mParentLesson;

    public LessonsSubItemsFragment() {
    }

    public static LessonsSubItemsFragment getInstance(Lesson lesson) {
        LessonsSubItemsFragment fragment = new LessonsSubItemsFragment();
        Bundle args = new Bundle();
        // setData reads the lesson back under the same "lessons" key.
        args.putParcelable("lessons", lesson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getData() {
        // Without a parent lesson no request is made.
        if (mParentLesson != null)
            new LessonsManager(mActivity, new LessonsResultReceiver(this, false))
                    .getLessons(mParentLesson.getLessonID(), mPage * 14);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        ((MainActivity) mActivity).setBillingListener(this);
        // Must come before super.setData, because that call runs getData, which needs
        // mParentLesson to load the first page.
        mParentLesson = getArguments().getParcelable("lessons");
        super.setData(savedInstanceState);
        mListView.removeHeaderView(mViewHeader);
        // Prices are shown here, unlike in the parent list.
        mAdapter.setHidePrice(false);
        mView.findViewById(R.id.back_app_bar).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.main_app_bar).setVisibility(View.GONE);
        if (mParentLesson != null)
            ((TextView) mView.findViewById(R.id.title_back)).setText(mParentLesson.getName());
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) mActivity).setBillingListener(null);
        super.onDestroyView();
    }

    @Override
    protected void setClickListeners(View.OnClickListener listeners) {
        // Replaces the parent's wiring, so only the back button reaches onClick and the map image
        // gets no listener.
        mView.findViewById(R.id.back).setOnClickListener(listeners);
    }

    @Override
    public void onClick(View v) {
        mActivity.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Lesson lesson = (Lesson) adapterView.getItemAtPosition(position);
        // indexOf compares with Lesson.equals. When a match is found, the database copy is opened
        // rather than the list row.
        int index = FranceApp.getDataBase().getUserLessons().indexOf(lesson);
        if (index != -1) {
            ((MainActivity) mActivity).openFragmentBasedOnExercise(
                    FranceApp.getDataBase().getUserLessons().get(index), 0);
        } else if (lesson.getCost() <= 0 && lesson.getKeyAndroid().isEmpty()) {
            // A lesson with no cost and no store key opens without a login.
            getExercises(lesson, false);
        } else if (FranceApp.getProfile() == null) {
            mActivity.logout();
        } else if (lesson.getCost() > 0 &&
                !lesson.getKeyAndroid().isEmpty()) {
            // A positive cost with a store key lets the user choose between points and money.
            // Example: cost 50 with a key reaches here, cost 0 with a key goes straight to the
            // store, and cost 50 without a key opens the points dialog.
            new PurchaseDialog(mActivity, lesson, this);
        } else if (lesson.getCost() == 0 &&
                !lesson.getKeyAndroid().isEmpty()) {
            ((MainActivity) mActivity).purchase(lesson.getKeyAndroid());
        } else if (lesson.getCost() > 0 &&
                lesson.getKeyAndroid().isEmpty()) {
            new PurchasePointDialog(mActivity, lesson, this);
        }
    }

    @Override
    public void onLocationReceived(Location location) {
    }

    @Override
    protected boolean showBottomMenu() {
        return false;
    }

    @Override
    public void OnDialogResultReceiver(PurchaseDialog.PurchaseType result,
                                       Lesson lesson) {
        // Points open the points confirmation dialog; money starts a store purchase with the
        // lesson's key.
        if (result == PurchaseDialog.PurchaseType.points) {
            new PurchasePointDialog(mActivity, lesson, this);
        } else if (result == PurchaseDialog.PurchaseType.money) {
            ((MainActivity) mActivity).purchase(lesson.getKeyAndroid());
        }
    }

    @Override
    public void OnDialogResultReceiver(boolean isBuy, Lesson lesson) {
        // The purchase request is sent only when the user confirms, with the lesson's ID and cost.
        if (isBuy)
            new SimpleManager(mActivity, new BuyResultReceiver(this, lesson))
                    .buyLesson(lesson.getLessonID(), lesson.getCost());
    }

    @Override
    public void billingResult(String key) {
        // Opens the first listed lesson whose store key matches the purchased key; break stops
        // after that one.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Lesson lesson = mAdapter.getItem(i);
            if (lesson != null && lesson.getKeyAndroid().equals(key)) {
                getExercises(lesson, false);
                break;
            }
        }
    }

    private static class BuyResultReceiver implements SimpleManager.SimpleListener {

        private WeakReference<LessonsSubItemsFragment> mWeakRef;
        private Lesson mLesson;

        private BuyResultReceiver(LessonsSubItemsFragment fragment, Lesson lesson) {
            mWeakRef = new WeakReference<>(fragment);
            mLesson = lesson;
        }

        @Override
        public void onReceiveResult(int code, String responseApi, String error) {
            LessonsSubItemsFragment fragment = mWeakRef.get();
            try {
                // Codes 0 and 4 both open the lesson and resync the balance; any other code shows
                // the error text.
                if (code == 0 || code == 4) {
                    fragment.getExercises(mLesson, false);
                    ((MainActivity) fragment.mActivity).syncBalance();
                } else {
                    new UIUtils().showSnackar(fragment.mActivity, error);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
