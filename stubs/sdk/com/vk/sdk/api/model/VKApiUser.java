/*
 * Stand-in for the VK Android SDK (com.vk.sdk), as far as the app calls it.
 * Sign-in services are not rebuilt: a sign-in answers "not signed in" unless a test has set an
 * account through this stand-in's own setter.
 */
package com.vk.sdk.api.model;

/**
 * The signed-in VK user.
 */
public class VKApiUser {

    public int id;
    public String first_name;
    public String last_name;
    public String photo_100;
}
