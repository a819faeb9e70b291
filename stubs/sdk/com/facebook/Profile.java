/*
 * Stand-in for the Facebook Login SDK (com.facebook), as far as BaseActivity calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.facebook;

/**
 * The signed-in Facebook user.
 */
public class Profile {

    private final String mId;
    private final String mName;
    private final String mPhoto;

    public Profile(String id, String name, String photo) {
        mId = id;
        mName = name;
        mPhoto = photo;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPhoto() {
        return mPhoto;
    }
}
