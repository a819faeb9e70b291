/*
 * Stand-in for the Twitter Kit (com.twitter.sdk.android.core), as far as the app calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static TwitterSession sSignedIn;

    /**
     * Only a test calls this; null signs out.
     */
    public static void setSignedInSession(TwitterSession session) {
        sSignedIn = session;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (sSignedIn == null)
            callback.failure(new TwitterException("Twitter: not signed in"));
        else
            callback.success(sSignedIn);
    }
}
