/*
 * Stand-in for an Instagram sign-in (com.instagram.auth), as far as BaseActivity calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.instagram.auth;

/**
 * The signed-in Instagram user.
 */
public class InstagramUser {

    private final String mId;
    private final String mFullName;
    private final String mProfilePicture;

    public InstagramUser(String id, String fullName, String profilePicture) {
        mId = id;
        mFullName = fullName;
        mProfilePicture = profilePicture;
    }

    public String getId() {
        return mId;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getProfilePicture() {
        return mProfilePicture;
    }
}
