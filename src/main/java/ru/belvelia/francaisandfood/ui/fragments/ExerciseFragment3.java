/*
 * Runs a spelling exercise: the letters of the exercise's answer are shown as shuffled tiles, and
 * tapping them appends each letter to a text line. Once the typed text reaches the answer's
 * length, it is compared with the answer case-insensitively. A match locks the grid, shows the
 * letters in order on green, and enables next. A mismatch shows red tiles and shakes the text,
 * then reshuffles after a second. The close button resets the attempt at once.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Answer;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.adapters.AnswerGridAdapter;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class ExerciseFragment3 extends BaseFragment implements AdapterView.OnItemClickListener {
    private Lesson mLesson;
    private GridView mGridView;
    private int mPosition;
    /**
     * Holds the letters typed so far. Its hint shows the question, so the hint is visible whenever
     * the text is empty.
     */
    private TextView mText;

    public static ExerciseFragment3 getInstance(Lesson lesson, int position) {
        ExerciseFragment3 fragment = new ExerciseFragment3();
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
        return R.layout.fragment_exercise_type_3;
    }

    @Override
    protected void setClickListeners(View.OnClickListener clickListener) {
        mView.findViewById(R.id.back).setOnClickListener(clickListener);
        mView.findViewById(R.id.next).setOnClickListener(clickListener);
        mView.findViewById(R.id.close).setOnClickListener(clickListener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        try {
            mLesson = getArguments().getParcelable("lessons");
            mPosition = getArguments().getInt("data");

            mView.findViewById(R.id.cost_back).setVisibility(View.GONE);
            mText = (TextView) mView.findViewById(R.id.question);
            ((TextView) mView.findViewById(R.id.title_back)).setText((mPosition + 1) + "/" + mLesson.getExercises().size());
            ((TextView) mView.findViewById(R.id.name)).setText(mLesson.getExercises().get(mPosition).getName());
            mText.setHint(mLesson.getExercises().get(mPosition).getQuestion());

            mGridView = (GridView) mView.findViewById(R.id.grid_view);

            new UIUtils().loadImage(mActivity, "http://lessons-media.example/" + mLesson.getExercises().get(mPosition).getPicture(mActivity.mDensity), (ImageView) mView.findViewById(R.id.image));
            setAnswersAdapter();
        } catch (Exception ex) {
        }

    }

    // Splits the correct answer into shuffled single-letter tiles
    private void setAnswersAdapter() {
        // Only the first answer's string is used, and each character becomes its own tile. For
        // example, "pomme" gives five tiles, two of them "m".
        String stringAnswer = mLesson.getExercises().get(mPosition).getAnswer().get(0).getAnswer();
        ArrayList<Answer> answers = new ArrayList<>();
        for (int i = 0; i < stringAnswer.length(); i++) {
            answers.add(new Answer(stringAnswer.charAt(i)));
        }
        // A new shuffle is made on every call, so both the first start and every reset show a
        // different order.
        Collections.shuffle(answers);

        mGridView.setAdapter(new AnswerGridAdapter(mActivity, answers));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached only while the fragment is started. It is also removed by
        // runCorrectAnswer.
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mGridView.setOnItemClickListener(null);
    }

    @Override
    protected boolean showBottomMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Passing null takes the plain reset path, with no vibration, shake or red tiles.
                reloadExercise(null);
                break;
            case R.id.next:
                ((MainActivity) mActivity).openFragmentBasedOnExercise(mLesson, mPosition + 1);
                break;
            case R.id.back:
                mActivity.onBackPressed();
                break;
        }
    }

    /**
     * Called once the typed word matches. The close button is hidden and taps are stopped, so the
     * solved state cannot be undone.
     */
    private void runCorrectAnswer() {
        mView.findViewById(R.id.close).setVisibility(View.INVISIBLE);
        mGridView.setOnItemClickListener(null);
        mView.findViewById(R.id.next).setEnabled(true);
        mView.findViewById(R.id.next).setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.colorBlue));

        // The tiles are rebuilt in the answer's own order, without a shuffle, and flagged green,
        // so the grid spells the solution.
        String stringAnswer = mLesson.getExercises().get(mPosition).getAnswer().get(0).getAnswer();
        ArrayList<Answer> answers = new ArrayList<>();
        for (int i = 0; i < stringAnswer.length(); i++) {
            answers.add(new Answer(stringAnswer.charAt(i)));
        }

        AnswerGridAdapter adapter = new AnswerGridAdapter(mActivity, answers);
        adapter.setGrnBkg(true);
        mGridView.setAdapter(adapter);
    }

    /**
     * A null adapter means a manual reset. A non-null adapter is the grid's current adapter after
     * a wrong full-length attempt, and it is painted red before the reset.
     */
    private void reloadExercise(AnswerGridAdapter adapter) {
        if (adapter == null) {
            setAnswersAdapter();
        } else {
            runVibrator();
            mText.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
            adapter.setRedBkg(true);
            adapter.notifyDataSetChanged();

            // The 1000 ms delay keeps the red tiles on screen before a fresh shuffle replaces
            // them. The typed text is cleared at once by the lines below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAnswersAdapter();
                }
            }, 1000);

        }
        // Runs on both paths, so the close button is hidden and the text is empty until the next
        // tap.
        mView.findViewById(R.id.close).setVisibility(View.INVISIBLE);
        mText.setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Answer answer = (Answer) parent.getItemAtPosition(position);
        // Any tap shows the close button, so a partial attempt can be discarded.
        mView.findViewById(R.id.close).setVisibility(View.VISIBLE);
        if (answer.getAnswertrue() == 0) {
            // The flag marks the tile as used, and taps on a tile whose flag is no longer 0 are
            // ignored.
            answer.setAnswertrue(1);
            view.findViewById(R.id.answer).setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.colorBlueSemiTransparent));
            mText.setText(mText.getText() + answer.getAnswer());
            // The check waits until the typed text is as long as the answer. Because the text is
            // compared rather than the tiles, duplicate letters are interchangeable. For example,
            // with answer "Pain", tapping a, i, n, P gives "ainP", which fails and is reset;
            // tapping P, a, i, n matches.
            if (mText.getText().length() == mLesson.getExercises().get(mPosition).getAnswer().get(0).getAnswer().length()) {
                if (mText.getText().toString().toLowerCase().equals(mLesson.getExercises().get(mPosition).getAnswer().get(0).getAnswer().toLowerCase())) {
                    runCorrectAnswer();
                } else {
                    reloadExercise((AnswerGridAdapter) parent.getAdapter());
                }
            }
            ((AnswerGridAdapter) parent.getAdapter()).notifyDataSetChanged();
        }
    }
}
