/*
 * Hosts the main screen: three tabs whose fragments fill R.id.container, plus exercise fragments
 * chosen by exercise type. onCreate marks the lessons tab and may show a one-time dialog that
 * leads to a location request. It syncs points when a profile exists, creates the BillingProcessor
 * and shows LessonsFragment as the root. Purchases go through mBP, and onProductPurchased hands
 * the product id to the single registered BillingListener. Points sync either fetches the balance
 * or uploads cached places one at a time: each server reply, through PointsResultReceiver, starts
 * the next upload via mSyncIndex.
 */
package ru.belvelia.francaisandfood.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckedTextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.helper.PointsManager;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.ui.fragments.CouponsFragment;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment1;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment2;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment3;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment4;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment5;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment6;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment7;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment8;
import ru.belvelia.francaisandfood.ui.fragments.LessonsFragment;
import ru.belvelia.francaisandfood.ui.fragments.LessonsOfUserFragment;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class MainActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    private FragmentManager mFragmentManager;
    private BillingProcessor mBP;

    private BillingListener mBillingListener;
    /**
     * Index of the next cached place to upload. syncBalance resets it to 0, and it is advanced
     * before each request is sent.
     */
    private int mSyncIndex;

    /**
     * Only one listener is kept, so a later call replaces the earlier one, and passing null stops
     * purchase notifications.
     */
    public void setBillingListener(BillingListener listener) {
        mBillingListener = listener;
    }

    public interface BillingListener {
        void billingResult(String productId);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_main);
        mFragmentManager = getSupportFragmentManager();

        updateMenu((CheckedTextView) findViewById(R.id.lessons), R.drawable.ic_lessons_checked);

        // The dialog shows only while isFirstRun() returns false. Setting the flag to true right
        // after keeps it from appearing on later launches. Its button leads to requestLocation.
        if (!FranceApp.getPref().isFirstRun()) {
            new UIUtils().showDialog(this,
                    getString(R.string.app_name),
                    getString(R.string.first_run_text),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestLocation();
                        }
                    });
            FranceApp.getPref().setFirstRun(true);
        }

        if (FranceApp.getProfile() != null)
            syncBalance();

        // The processor is created on every onCreate and released in onDestroy.
        mBP = new BillingProcessor(this, getString(R.string.billing_key), this);

        // replaceMainFragment clears the back stack, so the lessons list starts as the root.
        replaceMainFragment(LessonsFragment.getInstance());
    }

    public void syncBalance() {
        // With an empty cache, only the balance is fetched (isBalance true), so the reply does not
        // continue an upload chain. Otherwise the upload chain starts from index 0.
        if (FranceApp.getPref().getSavedPoints().isEmpty()) {
            PointsManager manager = new PointsManager(this, new PointsResultReceiver(this, true));
            manager.syncBalance();

        } else { // не все точки загрузились, начнем загружать
            mSyncIndex = 0;
            uploadCacheResult();
        }
    }

    // ручной перебор массива точек, который не удалось загрузить на сервер, чтобы учесть их в общем балансе
    private void uploadCacheResult() {
        // Each call reads the cached list again, takes the place at mSyncIndex and advances the
        // index. A null entry is skipped by recursing at once. A non-null entry sends one
        // addPoint, and the chain continues only when the reply code is 0 or 4. For the list [A,
        // null, B]: A is sent (index 1); its reply skips the null (index 2) and sends B (index 3);
        // B's reply finds 3 >= 3 and clears the cache. If a reply carries any other code, the
        // chain stops and the cache is kept for the next syncBalance.
        if (mSyncIndex < FranceApp.getPref().getSavedPoints().size()) {

            Place place = FranceApp.getPref().getSavedPoints().get(mSyncIndex);
            mSyncIndex++;

            if (place != null) {
                PointsManager manager = new PointsManager(this, new PointsResultReceiver(this, false));
                manager.addPoint(place);
            } else
                uploadCacheResult();
        } else
            FranceApp.getPref().clearSavePoints();
    }

    /**
     * запрашиваем координаты пользователя в первый раз
     */
    public void requestLocation() {
        // On Android 6.0 (M) and later, location goes through requestLocationPermission. Older
        // versions call getLastLocation directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestLocationPermission();
        else
            getLastLocation();
    }

    public void showBottomMenu(boolean show) {
        // GONE also removes the tab bar from layout, so the container can use its space.
        findViewById(R.id.tab_bar).setVisibility(show ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void setClickListeners(View.OnClickListener listener) {
        findViewById(R.id.lessons).setOnClickListener(listener);
        findViewById(R.id.my_lessons).setOnClickListener(listener);
        findViewById(R.id.my_coups).setOnClickListener(listener);
    }

    /**
     * The simple class name is used as both the fragment tag and the back-stack entry name.
     * commitAllowingStateLoss lets the transaction run after the state is saved, at the cost of
     * losing it if the activity is restored. A null fragment still dismisses the progress dialog
     * but changes nothing else.
     */
    public void replaceFragment(Fragment fragment) {
        dismissProgressDialog();
        if (fragment != null)
            mFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
    }

    /**
     * Unlike replaceFragment, the current fragment stays in the container underneath the new one.
     */
    public void addFragment(Fragment fragment) {
        dismissProgressDialog();
        if (fragment != null)
            mFragmentManager.beginTransaction()
                    .add(R.id.container, fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
    }

    /**
     * The whole back stack is cleared first, and the new fragment is not added to it, so it
     * becomes a root that Back does not undo. With a null fragment, the stack is still cleared but
     * the container keeps its current fragment.
     */
    public void replaceMainFragment(Fragment fragment) {
        dismissProgressDialog();
        clearFragmentStack();
        if (fragment != null)
            mFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
    }

    public void clearFragmentStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * All three tabs are reset to their plain icons, then the given tab gets the supplied checked
     * icon. Only the drawables change here, not the views' checked state.
     */
    private void updateMenu(CheckedTextView ctv, int drawable) {
        ((CheckedTextView) findViewById(R.id.lessons)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lessons, 0, 0);
        ((CheckedTextView) findViewById(R.id.my_lessons)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_my_lessons, 0, 0);
        ((CheckedTextView) findViewById(R.id.my_coups)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_coupon, 0, 0);

        ctv.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
    }

    /**
     * смотрим тип упражнения на которое кликнул пользователь и открываем соответствующий фрагмент
     *
     * @param model - модель урока
     * @param index - позиция упражнения
     */
    public void openFragmentBasedOnExercise(Lesson model, int index) {
        // Type codes 1 to 8 map to ExerciseFragment1 to ExerciseFragment8, and any other type
        // opens nothing. index must be a valid position in model.getExercises(). replaceFragment
        // keeps the screen on the back stack, so Back returns to the lesson.
        switch (model.getExercises().get(index).getType()) {
            case 1:
                replaceFragment(ExerciseFragment1.getInstance(model, index));
                break;
            case 2:
                replaceFragment(ExerciseFragment2.getInstance(model, index));
                break;
            case 3:
                replaceFragment(ExerciseFragment3.getInstance(model, index));
                break;
            case 4:
                replaceFragment(ExerciseFragment4.getInstance(model, index));
                break;
            case 5:
                replaceFragment(ExerciseFragment5.getInstance(model, index));
                break;
            case 6:
                replaceFragment(ExerciseFragment6.getInstance(model, index));
                break;
            case 7:
                replaceFragment(ExerciseFragment7.getInstance(model, index));
                break;
            case 8:
                replaceFragment(ExerciseFragment8.getInstance(model, index));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Stays null for any id other than the three tabs, and replaceMainFragment then only
        // clears the back stack.
        Fragment fragment = null;
        switch (view.getId()) {
            case R.id.lessons:
                updateMenu((CheckedTextView) findViewById(R.id.lessons), R.drawable.ic_lessons_checked);
                fragment = LessonsFragment.getInstance();
                break;
            case R.id.my_lessons:
                updateMenu((CheckedTextView) findViewById(R.id.my_lessons), R.drawable.ic_my_lessons_checked);
                fragment = LessonsOfUserFragment.getInstance();
                break;
            case R.id.my_coups:
                updateMenu((CheckedTextView) findViewById(R.id.my_coups), R.drawable.ic_coupon_checked);
                fragment = CouponsFragment.getInstance();
                break;
        }
        replaceMainFragment(fragment);
    }

    public void purchase(String id) {
        // The outcome arrives later, through onActivityResult and then onProductPurchased.
        mBP.purchase(this, id);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> restorePurchases() {
        // Returns null when the processor has not been created. Otherwise the library's
        // owned-products list is cast to ArrayList.
        return mBP == null ? null : (ArrayList<String>) mBP.listOwnedProducts();
    }

    /**
     * Any exception, including a missing listing for productId, leaves the empty-string default as
     * the result.
     */
    public String getPrice(String productId) {
        String price = "";
        try {
            price = mBP.getPurchaseListingDetails(productId).priceText;
        } catch (Exception e) {
        }
        return price;
    }

    @Override
    public void onDestroy() {
        // The billing connection is released before the base class tears down the activity.
        if (mBP != null)
            mBP.release();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // mBP gets the first chance at every result, and only results it does not handle reach the
        // base class.
        if (!mBP.handleActivityResult(requestCode, responseCode, data))
            super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
        // When no listener is registered, the purchase notification is dropped.
        if (mBillingListener != null)
            mBillingListener.billingResult(productId);
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    // обработчик ответа сервера по баллам пользователя.
    private static class PointsResultReceiver implements PointsManager.PointsListener {

        /**
         * A weak reference, so a pending request does not keep a finished activity in memory.
         */
        private WeakReference<MainActivity> mWeakRef;
        /**
         * True for a balance fetch, false for a step of the cached-upload chain, which must
         * trigger the next upload.
         */
        private boolean isBalance;

        private PointsResultReceiver(MainActivity activity, boolean isBalance) {
            mWeakRef = new WeakReference<>(activity);
            this.isBalance = isBalance;
        }

        @Override
        public void onReceiveResult(int points, int code, String error) {
            MainActivity activity = mWeakRef.get();

            // Codes 0 and 4 both let the upload chain continue, but only code 0 stores the
            // returned points.
            if (code == 0 || code == 4) {
                // If the activity has been collected, get() returns null and the resulting
                // exception is caught. Because the upload step comes first, setPoint is then
                // skipped as well.
                try {
                    if (!isBalance)
                        activity.uploadCacheResult();

                    if (code == 0)
                        FranceApp.getPref().setPoint(points);

                } catch (Exception ignored) {

                }
            }
        }
    }

}
