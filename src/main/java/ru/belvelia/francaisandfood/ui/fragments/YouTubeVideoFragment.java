/*
 * Makes the YouTube player fragment's initialize call public, passing the key and listener
 * straight through.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YouTubeVideoFragment extends YouTubePlayerSupportFragment {

    public void init(String key, YouTubePlayer.OnInitializedListener listener) {
        initialize(key, listener);
    }
}
