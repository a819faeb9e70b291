/*
 * Runs a listening exercise: a button plays the exercise's audio clip, and a list of answers takes
 * the user's choice. setData fills the question, the button label and the list. The item listener
 * is attached in onStart and detached in onStop. A correct tap turns green and enables next, while
 * a wrong tap shakes and vibrates. The MediaPlayer is created on each play and released in
 * onDestroyView.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Answer;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.adapters.AnswerGridAdapter;

public class ExerciseFragment5 extends BaseFragment implements AdapterView.OnItemClickListener {
    private Lesson mLesson;
    private ListView mListView;
    private int mPosition;
    /**
     * The player is null until the first play. play() replaces it on each tap, and onDestroyView
     * releases it.
     */
    private MediaPlayer mMediaPlayer;

    public static ExerciseFragment5 getInstance(Lesson lesson, int position) {
        ExerciseFragment5 fragment = new ExerciseFragment5();
        Bundle args = new Bundle();
        args.putParcelable("lessons", lesson);
        args.putInt("data", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercise_type_5;
    }

    @Override
    protected void setClickListeners(View.OnClickListener clickListener) {
        mView.findViewById(R.id.back).setOnClickListener(clickListener);
        mView.findViewById(R.id.next).setOnClickListener(clickListener);
        mView.findViewById(R.id.listen).setOnClickListener(clickListener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        mLesson = getArguments().getParcelable("lessons");
        mPosition = getArguments().getInt("data");

        mView.findViewById(R.id.cost_back).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.title_back)).setText((mPosition + 1) + "/" + mLesson.getExercises().size());
        ((TextView) mView.findViewById(R.id.listen)).setText(mLesson.getExercises().get(mPosition).getButton());
        ((TextView) mView.findViewById(R.id.question)).setText(mLesson.getExercises().get(mPosition).getQuestion());
        mListView = (ListView) mView.findViewById(R.id.list_view);

        // The list has no header views, so a tapped position maps straight to the adapter's items.
        mListView.setAdapter(new AnswerGridAdapter(mActivity, mLesson.getExercises().get(mPosition).getAnswer()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Taps count only while the fragment is started. After a correct answer, onItemClick
        // removes the listener.
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mListView.setOnItemClickListener(null);
    }

    @Override
    public void onDestroyView() {
        // The clip stops with the screen, and the player is freed.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    protected boolean showBottomMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                ((MainActivity) mActivity).openFragmentBasedOnExercise(mLesson, mPosition + 1);
                break;
            case R.id.listen:
                // Every tap on listen restarts the clip from the start with a new player.
                play();
                break;
            case R.id.back:
                mActivity.onBackPressed();
                break;
        }
    }

    private void play() {
        // The previous player is reset and released first, so repeated taps never leave two clips
        // playing at once.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
        try {
            // Only the first audio entry of the exercise is played, taken from the media host
            // prefix.
            mMediaPlayer.setDataSource("http://lessons-media.example/" + mLesson.getExercises().get(mPosition).getAudio().get(0).getAudio());
            // prepareAsync() returns at once, and start() runs once the stream can start.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.prepareAsync();

        } catch (IOException e) {
            // If setDataSource fails, the new player stays assigned but unprepared, and the next
            // play() or onDestroyView releases it.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Answer answer = (Answer) parent.getItemAtPosition(position);
        // A flag of 0 marks a wrong option. The row shakes and the vibrator runs, and the list
        // keeps listening for another try.
        if (answer.getAnswertrue() == 0) {
            view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
            runVibrator();
        } else {
            // A correct choice turns the row green and removes the listener so later taps are
            // ignored. It then enables next in solid blue.
            view.findViewById(R.id.answer).setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.colorGreen));
            mListView.setOnItemClickListener(null);
            mView.findViewById(R.id.next).setEnabled(true);
            mView.findViewById(R.id.next).setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.colorBlue));
        }
    }
}
