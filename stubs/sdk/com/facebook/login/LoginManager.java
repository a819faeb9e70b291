/*
 * Stand-in for the Facebook Login SDK (com.facebook), as far as BaseActivity calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private Profile mSignedIn;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only a test calls this; null signs out.
     */
    public void setSignedInProfile(Profile profile) {
        mSignedIn = profile;
    }

    public void logIn(Activity activity, FacebookCallback<Profile> callback) {
        if (mSignedIn == null)
            callback.onError(new FacebookException("Facebook: not signed in"));
        else
            callback.onSuccess(mSignedIn);
    }
}
