/*
 * Stand-in for the VK Android SDK (com.vk.sdk), as far as the app calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {

    void onResult(RESULT result);

    void onError(VKError error);
}
