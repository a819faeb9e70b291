/*
 * Stand-in for the Facebook Login SDK (com.facebook), as far as BaseActivity calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
