/*
 * Shows one multiple-choice exercise of a lesson as a grid of answer cells, with the question and
 * picture in a header view and the navigation buttons in a footer view. setData reads the lesson
 * and exercise index from the arguments, builds the header and footer, and fills the grid. The
 * grid's item listener is attached in onStart and detached in onStop. onItemClick checks each tap
 * against the answer's flag, and a correct choice unlocks the next button. onClick then moves on
 * to the next exercise, opens the map of places, or goes back.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Answer;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.adapters.AnswerGridAdapter;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class ExerciseFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {
    private Lesson mLesson;
    private GridViewWithHeaderAndFooter mGridView;
    private int mPosition;
    /**
     * Both views are inflated in setData and wrapped around the grid. setClickListeners and
     * onItemClick reach the footer's buttons through mFooterView, so they need setData to have run
     * first.
     */
    private View mHeaderView, mFooterView;
    private AnswerGridAdapter mAdapter;

    /**
     * The lesson and index are stored under the keys "lessons" and "data", and setData reads them
     * back under the same keys.
     */
    public static ExerciseFragment2 getInstance(Lesson lesson, int position) {
        ExerciseFragment2 fragment = new ExerciseFragment2();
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
        return R.layout.fragment_exercise_type_1;
    }

    @Override
    protected void setClickListeners(View.OnClickListener clickListener) {
        mView.findViewById(R.id.back).setOnClickListener(clickListener);
        mFooterView.findViewById(R.id.next).setOnClickListener(clickListener);
        mFooterView.findViewById(R.id.btn).setOnClickListener(clickListener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        try {
            mLesson = getArguments().getParcelable("lessons");
            mPosition = getArguments().getInt("data");

            mView.findViewById(R.id.cost_back).setVisibility(View.GONE);
            mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.item_gridview_header, null, false);
            mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.item_gridview_footer, null, false);

            ((TextView) mView.findViewById(R.id.title_back)).setText((mPosition + 1) + "/" + mLesson.getExercises().size());
            // The place button shows only when the exercise has a place ID that is neither null
            // nor empty.
            mFooterView.findViewById(R.id.btn).setVisibility(mLesson.getExercises().get(mPosition).getPlaceID() != null && !mLesson.getExercises().get(mPosition).getPlaceID().isEmpty() ? View.VISIBLE : View.GONE);

            // Next starts disabled and semi-transparent blue. Only a correct tap in onItemClick
            // enables it and turns it solid blue.
            mFooterView.findViewById(R.id.next).setEnabled(false);
            mFooterView.findViewById(R.id.next).setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.colorBlueSemiTransparent));
            ((TextView) mFooterView.findViewById(R.id.btn)).setText(mLesson.getExercises().get(mPosition).getButton());
            ((TextView) mHeaderView.findViewById(R.id.question)).setText(mLesson.getExercises().get(mPosition).getQuestion());

            mGridView = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.grid_view);
            // The header and footer are added as non-selectable, so taps on them are not treated
            // as answer choices.
            mGridView.addHeaderView(mHeaderView, null, false);
            mGridView.addFooterView(mFooterView, null, false);

            // The image URL is the media host prefix plus the picture name, which getPicture
            // chooses from the activity's mDensity.
            new UIUtils().loadImage(mActivity, "http://lessons-media.example/" + mLesson.getExercises().get(mPosition).getPicture(mActivity.mDensity), (ImageView) mHeaderView.findViewById(R.id.image));

            mAdapter = new AnswerGridAdapter(mActivity, mLesson.getExercises().get(mPosition).getAnswer());
            mGridView.setAdapter(mAdapter);

        } catch (Exception ex) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Taps are handled only while the fragment is started. onStop removes the listener again.
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mGridView.setOnItemClickListener(null);
    }

    @Override
    public void onDestroyView() {
        // Both references are dropped when the view is torn down. They are rebuilt by the next
        // setData.
        mHeaderView = null;
        mFooterView = null;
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
            case R.id.btn:
                ((MainActivity) mActivity).replaceFragment(MapFragment.getInstance(MapFragment.MapType.selectedPlaces, mLesson.getExercises().get(mPosition)));
                break;
            case R.id.back:
                mActivity.onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Answer answer = mAdapter.getItem(position);
        // A flag of 0 marks a wrong option. The tapped cell shakes and the vibrator runs, and the
        // listener stays so the user can try again.
        if (answer.getAnswertrue() == 0) {
            view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
            runVibrator();

        } else {
            // On a correct choice the cell turns green and next is enabled. The listener is
            // removed so no further taps count.
            view.findViewById(R.id.answer).setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.colorGreen));
            mFooterView.findViewById(R.id.next).setEnabled(true);
            mFooterView.findViewById(R.id.next).setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.colorBlue));
            mGridView.setOnItemClickListener(null);
        }
    }
}
