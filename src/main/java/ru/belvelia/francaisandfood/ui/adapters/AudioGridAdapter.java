/*
 * Shows a grid of audio exercise items and plays one clip at a time through a single MediaPlayer
 * held by the adapter. getView binds each item's text and image and gives its play button a
 * PlayClickListener. A tap frees any running player and starts a new one that prepares
 * asynchronously. The owner must call releasePlayer when the grid goes away, or the last player
 * stays allocated.
 */
package ru.belvelia.francaisandfood.ui.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Audio;
import ru.belvelia.francaisandfood.utils.UIUtils;
import ru.belvelia.francaisandfood.utils.ui.SquareImage;

public class AudioGridAdapter extends ArrayAdapter<Audio> {

    /**
     * This is null until the first play tap. Each tap replaces it with a new player, and
     * releasePlayer frees it.
     */
    private MediaPlayer mMediaPlayer;

    public AudioGridAdapter(Context context, List<Audio> audios) {

        super(context, 0, audios);
    }

    /**
     * Uses the view-holder pattern, so findViewById runs only when a row is first inflated;
     * recycled rows take their holder from the view tag.
     */
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final Audio tempObject = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_exercice_audio, parent, false);

            viewHolder.mText = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.mPlay = (ImageView) convertView.findViewById(R.id.play);
            viewHolder.mImage = (SquareImage) convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        // The click listener and image are set again on every bind, so a recycled cell always
        // plays and shows the item at its current position rather than the item it last held.
        if (tempObject != null) {

            viewHolder.mText.setText(tempObject.getAnswer());
            viewHolder.mPlay.setOnClickListener(new PlayClickListener(this, tempObject));

            UIUtils uiUtils = new UIUtils();
            // The picture path is appended to a fixed host; a null picture yields a URL ending in
            // "null".
            uiUtils.loadImage(getContext(), "http://app-host.example/" + tempObject.getPicture(), viewHolder.mImage);
        }

        return convertView;
    }

    /**
     * Stops the clip and frees its player; the exercise calls it when its view goes.
     */
    public void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private static class ViewHolder {
        private TextView mText;
        private SquareImage mImage;
        private ImageView mPlay;
    }

    /**
     * Static and holding the adapter only through a WeakReference, so a pending listener does not
     * keep the adapter, and with it its context, in memory.
     */
    private static class PlayClickListener implements View.OnClickListener {

        private WeakReference<AudioGridAdapter> mWeakRef;
        private Audio mAudio;

        private PlayClickListener(AudioGridAdapter ref, Audio audio) {
            mWeakRef = new WeakReference<>(ref);
            mAudio = audio;
        }

        @Override
        public void onClick(View view) {
            // If the adapter has been collected, the tap does nothing.
            AudioGridAdapter ref = mWeakRef.get();
            if (ref != null) {
                try {
                    // The previous player is released before a new one is made, so at most one
                    // clip plays at a time; tapping the same item again restarts it from the
                    // beginning.
                    if (ref.mMediaPlayer != null) {
                        ref.mMediaPlayer.reset();
                        ref.mMediaPlayer.release();
                        ref.mMediaPlayer = null;
                    }
                    ref.mMediaPlayer = new MediaPlayer();
                    ref.mMediaPlayer.setDataSource("http://app-host.example/" + mAudio.getAudio());
                    // prepareAsync() returns at once, and start() runs once the player is ready.
                    // On IOException the trace is printed and nothing plays.
                    ref.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    ref.mMediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
