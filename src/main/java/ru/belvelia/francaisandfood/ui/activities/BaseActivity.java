/*
 * Common base for the app's activities. Subclasses supply setClickListeners, which runs inside
 * setContentView(int), so their views are wired as soon as a layout is set. Sign-in through the
 * four social SDKs all goes through socialLogin, which shows the progress dialog and hands the
 * server's answer to ProfileResultReceiver. That receiver stores the profile and either returns
 * RESULT_OK to the caller or restarts the task in MainActivity. Location and photo picking report
 * back to a listener that must be set beforehand.
 */
package ru.belvelia.francaisandfood.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.instagram.auth.InstagramAuth;
import com.instagram.auth.InstagramUser;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKApiUser;

import java.lang.ref.WeakReference;

import ru.belvelia.francaisandfood.api.helper.ProfileManager;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Profile;
import ru.belvelia.francaisandfood.utils.UIUtils;

/**
 * Base of every screen: wires the clicks once the layout is set, shows the progress dialog, signs
 * in with the social networks, asks for the location and picks photos for its fragments.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Request code of the location permission dialog, checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * From the extra "data": true when the login was opened by a place card or comments and must
     * go back there.
     */
    protected boolean mReturnToExercise;
    /**
     * Screen density in dpi, read in onCreate; it is the value Exercise.getPicture expects.
     */
    public int mDensity;

    /**
     * Created on the first showProgressDialog call and reused afterwards. The user cannot cancel
     * it, so code that shows it must dismiss it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds one listener at a time; setLocationListener replaces the previous one.
     */
    private LocationListener mLocationListener;
    private PhotoListener mPhotoListener;
    /**
     * Request code of the running photo pick, -1 when none.
     */
    private int mMediaRequestCode = -1;

    public interface LocationListener {

        void onLocationResult(boolean isPermission);

        void onLocationReceived(Location location);
    }

    public interface PhotoListener {

        /**
         * uri is null when the pick was cancelled.
         */
        void onPhotoResult(Uri uri);
    }

    protected abstract void setClickListeners(View.OnClickListener listener);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate before any subclass code runs, so subclasses can use mReturnToExercise
        // once super.onCreate has returned.
        mReturnToExercise = getIntent().getBooleanExtra("data", false);
        mDensity = getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this int overload calls setClickListeners, so the subclass can find its views here.
        // A layout set through another setContentView overload would stay unwired.
        setClickListeners(this);
    }

    /**
     * A touch outside the text fields under view closes the keyboard.
     */
    public void setupUI(View view) {
        // Text fields are skipped, so touching one keeps the keyboard open. Returning false lets
        // the touch still reach the view's own handling.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    new UIUtils().hideSoftKeyboard(BaseActivity.this);
                    return false;
                }
            });
        }
        // Recurses into every child, so one call on the root covers the whole tree. Views added
        // later are not covered.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        // Skips show while the dialog is already visible or the activity is finishing, which
        // avoids a second show and a dialog on a closing window.
        if (!mProgressDialog.isShowing() && !isFinishing())
            mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    public void logout() {
        // Clears the stored profile before opening login. NEW_TASK together with CLEAR_TASK drops
        // every activity in the task, so Back cannot return to signed-in screens.
        FranceApp.deleteCurrentProfile();
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void loginFacebook() {
        LoginManager.getInstance().logIn(this, new FacebookCallback<com.facebook.Profile>() {
            @Override
            public void onSuccess(com.facebook.Profile profile) {
                // Each network sends its own user id with a short tag (fb, tw, vk or inst), which
                // ProfileManager.socialLogin receives as socialName.
                socialLogin(profile.getId(), "fb", profile.getName(), profile.getPhoto());
            }

            @Override
            public void onError(FacebookException error) {
                new UIUtils().showSnackar(BaseActivity.this, error.getMessage());
            }
        });
    }

    public void loginTwitter() {
        new TwitterAuthClient().authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(TwitterSession session) {
                // Twitter's session gives no photo here, so an empty string is sent in its place.
                socialLogin(String.valueOf(session.getUserId()), "tw", session.getUserName(), "");
            }

            @Override
            public void failure(TwitterException exception) {
                new UIUtils().showSnackar(BaseActivity.this, exception.getMessage());
            }
        });
    }

    public void loginVK() {
        VKSdk.login(this, new VKCallback<VKApiUser>() {
            @Override
            public void onResult(VKApiUser user) {
                // The display name is first name and last name joined by one space, and the
                // photo_100 field is sent as the photo.
                socialLogin(String.valueOf(user.id), "vk", user.first_name + " " + user.last_name,
                        user.photo_100);
            }

            @Override
            public void onError(VKError error) {
                new UIUtils().showSnackar(BaseActivity.this, error.errorMessage);
            }
        });
    }

    public void loginInstagram() {
        new InstagramAuth().authorize(this, new InstagramAuth.AuthListener() {
            @Override
            public void onSuccess(InstagramUser user) {
                socialLogin(user.getId(), "inst", user.getFullName(), user.getProfilePicture());
            }

            @Override
            public void onError(String error) {
                new UIUtils().showSnackar(BaseActivity.this, error);
            }
        });
    }

    private void socialLogin(String socialID, String socialName, String name, String photo) {
        showProgressDialog();
        // The last two arguments are passed as null. The receiver keeps only a weak reference to
        // this activity.
        new ProfileManager(this, new ProfileResultReceiver(this))
                .socialLogin(socialID, socialName, name, photo, null, null);
    }

    public void setLocationListener(LocationListener listener) {
        mLocationListener = listener;
    }

    /**
     * Asks for the location permission. The listener hears the answer in onLocationResult, at once
     * when it was already granted.
     */
    public void requestLocationPermission() {
        // Only fine location is checked and requested, so a granted coarse permission alone still
        // leads to the request dialog.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (mLocationListener != null)
                mLocationListener.onLocationResult(true);
        } else {
            // The answer arrives later, in onRequestPermissionsResult with REQUEST_LOCATION.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the dialog is interrupted, counts as denied.
        if (requestCode == REQUEST_LOCATION && mLocationListener != null)
            mLocationListener.onLocationResult(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Keeps the newest last known location in FranceApp and hands FranceApp's location (the
     * default one when the device knows none) to the listener.
     */
    public void getLastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers. The loop stops at the first one
            // that has a cached fix, and fixes from later providers are not compared.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    FranceApp.setLastLocation(location);
                    break;
                }
            }
        } catch (SecurityException ignored) {
        }
        // Runs even when no provider had a fix, so a set listener gets a call every time.
        if (mLocationListener != null)
            mLocationListener.onLocationReceived(FranceApp.getLastLocation());
    }

    public void setPhotoListener(PhotoListener listener) {
        mPhotoListener = listener;
    }

    /**
     * Opens the gallery; the picked photo reaches the PhotoListener.
     */
    public void openMedia(int requestCode) {
        // Remembered so that onActivityResult can tell this pick apart from results with other
        // request codes.
        mMediaRequestCode = requestCode;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the matching code reaches the listener. The code is reset to -1 first, so a second
        // result with the same code is ignored.
        if (requestCode == mMediaRequestCode && mPhotoListener != null) {
            mMediaRequestCode = -1;
            // A cancelled pick or a missing Intent is reported as null.
            mPhotoListener.onPhotoResult(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        }
    }

    /**
     * Saves the signed-in profile, then returns RESULT_OK to the screen that asked for the login,
     * or opens the main screen. On an error its text is shown and the screen stays.
     */
    protected static class ProfileResultReceiver implements ProfileManager.ProfileListener {

        /**
         * Weak, so a slow server answer does not keep a closed activity in memory; get() can then
         * return null.
         */
        private WeakReference<BaseActivity> mWeakRef;

        protected ProfileResultReceiver(BaseActivity activity) {
            mWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceiveList(Profile profile, String error) {
            BaseActivity activity = mWeakRef.get();
            // The catch also absorbs the NullPointerException thrown when the activity has already
            // been collected, so a late result is dropped without notice.
            try {
                if (profile != null) {
                    FranceApp.setProfile(profile);
                    // Set from the launching intent: here the caller expects RESULT_OK rather than
                    // a new MainActivity.
                    if (activity.mReturnToExercise) {
                        activity.setResult(Activity.RESULT_OK);
                    } else {
                        activity.startActivity(new Intent(activity, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    // Reached from both branches, so the login screen closes either way once a
                    // profile arrives.
                    activity.finish();
                } else {
                    // On failure the activity stays open and shows the error text.
                    new UIUtils().showSnackar(activity, error);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
