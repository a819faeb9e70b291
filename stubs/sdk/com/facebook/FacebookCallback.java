/*
 * Stand-in for the Facebook Login SDK (com.facebook), as far as BaseActivity calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onError(FacebookException error);
}
