/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry here serves and whose player service is not rebuilt: initialising always succeeds and
 * the player keeps, and shows, the video it was told to load.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView mView;
    private String mVideoId;
    private YouTubePlayer.PlayerStyle mStyle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(inflater.getContext());
        show();
        return mView;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                mVideoId = videoId;
                show();
            }

            @Override
            public void setPlayerStyle(PlayerStyle style) {
                mStyle = style;
                show();
            }
        }, false);
    }

    private void show() {
        if (mView != null)
            mView.setText("YouTube video: " + mVideoId + " (" + mStyle + ")");
    }
}
