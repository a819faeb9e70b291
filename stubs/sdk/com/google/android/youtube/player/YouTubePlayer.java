/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry here serves and whose player service is not rebuilt: initialising always succeeds and
 * the player keeps, and shows, the video it was told to load.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    enum PlayerStyle {
        MINIMAL
    }

    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
