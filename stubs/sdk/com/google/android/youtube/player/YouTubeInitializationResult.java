/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry here serves and whose player service is not rebuilt: initialising always succeeds and
 * the player keeps, and shows, the video it was told to load.
 */
package com.google.android.youtube.player;

/**
 * Why initialising failed; the stand-in never fails.
 */
public enum YouTubeInitializationResult {
}
