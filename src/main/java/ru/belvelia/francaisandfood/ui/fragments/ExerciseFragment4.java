/*
 * Shows a video exercise with a YouTube thumbnail, the exercise name, a transcription that can be
 * toggled, and an optional place button. setData fills everything from the lesson and index passed
 * in the arguments. onClick opens the video in YoutubeActivity, shows or hides the transcription,
 * opens the map of places, or navigates. Next is never locked here, because no answer has to be
 * given.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.activities.YoutubeActivity;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class ExerciseFragment4 extends BaseFragment {
    private Lesson mLesson;
    private int mPosition;

    /**
     * The same "lessons" and "data" keys are read back in setData.
     */
    public static ExerciseFragment4 getInstance(Lesson lesson, int position) {
        ExerciseFragment4 fragment = new ExerciseFragment4();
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
        return R.layout.fragment_exercise_type_4;
    }

    @Override
    protected void setClickListeners(View.OnClickListener clickListener) {
        mView.findViewById(R.id.back).setOnClickListener(clickListener);
        mView.findViewById(R.id.next).setOnClickListener(clickListener);
        mView.findViewById(R.id.transcription).setOnClickListener(clickListener);
        mView.findViewById(R.id.btn).setOnClickListener(clickListener);
        mView.findViewById(R.id.youtube_image).setOnClickListener(clickListener);
        mView.findViewById(R.id.youtube_play).setOnClickListener(clickListener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        mLesson = getArguments().getParcelable("lessons");
        mPosition = getArguments().getInt("data");

        mView.findViewById(R.id.cost_back).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.name)).setText(mLesson.getExercises().get(mPosition).getName());
        ((TextView) mView.findViewById(R.id.title_back)).setText((mPosition + 1) + "/" + mLesson.getExercises().size());
        ((TextView) mView.findViewById(R.id.translation_text)).setText(Html.fromHtml(mLesson.getExercises().get(mPosition).getTranscription().trim()));

        // The place button needs both a non-null button text and a non-empty place ID. If either
        // is missing, the button is removed from the layout.
        mView.findViewById(R.id.btn).setVisibility(mLesson.getExercises().get(mPosition).getButton() != null && mLesson.getExercises().get(mPosition).getPlaceID() != null && !mLesson.getExercises().get(mPosition).getPlaceID().isEmpty() ? View.VISIBLE : View.GONE);
        ((TextView) mView.findViewById(R.id.btn)).setText(mLesson.getExercises().get(mPosition).getButton());

        // The thumbnail URL comes from a template whose #0# is replaced by the exercise's video
        // ID.
        new UIUtils().loadImage(mActivity, "https://img.youtube.com/vi/#0#/mqdefault.jpg".replace("#0#",mLesson.getExercises().get(mPosition).getVideo()), (ImageView) mView.findViewById(R.id.youtube_image));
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
            case R.id.youtube_image:
            case R.id.youtube_play:
                // The thumbnail and the play icon both launch the video, passing the video ID
                // under Intent.EXTRA_TITLE.
                startActivity(new Intent(mActivity, YoutubeActivity.class).putExtra(Intent.EXTRA_TITLE,mLesson.getExercises().get(mPosition).getVideo()));
                break;
            case R.id.transcription:
                // Each tap flips the text between VISIBLE and GONE. Any state other than VISIBLE,
                // including INVISIBLE, becomes VISIBLE.
                mView.findViewById(R.id.translation_text).setVisibility(mView.findViewById(R.id.translation_text).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btn:
                ((MainActivity) mActivity).replaceFragment(MapFragment.getInstance(MapFragment.MapType.selectedPlaces, mLesson.getExercises().get(mPosition)));
                break;
            case R.id.back:
                mActivity.onBackPressed();
                break;
        }
    }
}
