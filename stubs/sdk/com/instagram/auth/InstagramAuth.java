/*
 * Stand-in for an Instagram sign-in (com.instagram.auth), as far as BaseActivity calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.instagram.auth;

import android.app.Activity;

public class InstagramAuth {

    public interface AuthListener {

        void onSuccess(InstagramUser user);

        void onError(String error);
    }

    private static InstagramUser sSignedIn;

    /**
     * Only a test calls this; null signs out.
     */
    public static void setSignedInUser(InstagramUser user) {
        sSignedIn = user;
    }

    public void authorize(Activity activity, AuthListener listener) {
        if (sSignedIn == null)
            listener.onError("Instagram: not signed in");
        else
            listener.onSuccess(sSignedIn);
    }
}
