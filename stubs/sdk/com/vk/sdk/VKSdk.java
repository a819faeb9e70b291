/*
 * Stand-in for the VK Android SDK (com.vk.sdk), as far as the app calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKApiUser;

public class VKSdk {

    private static VKApiUser sSignedIn;

    /**
     * Nothing to set up in the stand-in.
     */
    public static void initialize(Context context) {
    }

    /**
     * Only a test calls this; null signs out.
     */
    public static void setSignedInUser(VKApiUser user) {
        sSignedIn = user;
    }

    public static void login(Activity activity, VKCallback<VKApiUser> callback) {
        if (sSignedIn == null)
            callback.onError(new VKError("VK: not signed in"));
        else
            callback.onResult(sSignedIn);
    }
}
