/*
 * Stand-in for the Twitter Kit (com.twitter.sdk.android.core), as far as the app calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    /**
     * Nothing to set up in the stand-in.
     */
    public static void initialize(Context context) {
    }
}
