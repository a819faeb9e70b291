/*
 * Plays one YouTube video whose id comes from the launching intent's EXTRA_TITLE extra, cut to its
 * first 11 characters. onCreate initializes the player fragment from the layout, with this
 * activity as the callback. On success the video is loaded unless the player restored its own
 * state, and the minimal player style is applied.
 */
package ru.belvelia.francaisandfood.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.ui.fragments.YouTubeVideoFragment;

public class YoutubeActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {

    private String mVideoCode;

    @Override
    protected void setClickListeners(View.OnClickListener listener) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        mVideoCode = getIntent().getStringExtra(Intent.EXTRA_TITLE);

        // YouTube video ids are 11 characters long
        try {
            // A longer string is cut to 11 characters. A shorter or null value throws, the
            // exception is caught, and mVideoCode keeps the value read from the intent.
            mVideoCode = mVideoCode.substring(0, 11);
        } catch (Exception e) {

        }

        initYoutube();
    }

    private void initYoutube() {
        YouTubeVideoFragment youTubeVideoFragment = (YouTubeVideoFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        // The string resource named google_maps_api_key is the key passed to the player.
        youTubeVideoFragment.init(getString(R.string.google_maps_api_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player already holds its video and position, and loading again would restart
        // it.
        if (!wasRestored)
            youTubePlayer.loadVideo(mVideoCode);

        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    @Override
    public void onClick(View view) {

    }
}
