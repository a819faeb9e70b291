/*
 * Shows one exercise of a lesson as a grid of audio items. A footer below the grid holds a next
 * button and an optional button that opens a map of the exercise's places. getInstance stores the
 * lesson and the exercise index. setData creates the footer, which setClickListeners also
 * dereferences, so that wiring relies on setData having run. Next asks MainActivity to open the
 * fragment for the following index, and onDestroyView releases the adapter's player.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Exercise;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.adapters.AudioGridAdapter;

public class ExerciseFragment1 extends BaseFragment {

    private View mFooterView;
    private Lesson mLesson;
    private int mPosition;
    private AudioGridAdapter mAdapter;

    /**
     * position is a zero-based index into the lesson's exercise list.
     */
    public static ExerciseFragment1 getInstance(Lesson lesson, int position) {
        ExerciseFragment1 exerciseFragment1 = new ExerciseFragment1();
        Bundle bundle = new Bundle();
        bundle.putParcelable("lessons", lesson);
        bundle.putInt("data", position);
        exerciseFragment1.setArguments(bundle);
        return exerciseFragment1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercise_type_1;
    }

    @Override
    protected void setClickListeners(View.OnClickListener listener) {
        mView.findViewById(R.id.back).setOnClickListener(listener);
        mFooterView.findViewById(R.id.next).setOnClickListener(listener);
        mFooterView.findViewById(R.id.btn).setOnClickListener(listener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        mLesson = getArguments().getParcelable("lessons");
        mPosition = getArguments().getInt("data");
        mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.item_gridview_footer, null, false);
        mView.findViewById(R.id.cost_back).setVisibility(View.GONE);
        // The extra button is shown only when the exercise has button text and a non-empty place
        // id.
        mFooterView.findViewById(R.id.btn).setVisibility(mLesson.getExercises()
                .get(mPosition).getButton() != null && !mLesson.getExercises().get(mPosition)
                .getPlaceID().isEmpty() ? View.VISIBLE : View.GONE);
        ((TextView) mFooterView.findViewById(R.id.btn)).setText(mLesson.getExercises()
                .get(mPosition).getButton());
        ((TextView)mView.findViewById(R.id.title_back)).setText((mPosition + 1)+"/"
                +mLesson.getExercises().size());
        // The title set above is position plus one over the exercise count, so index 0 of 5 shows
        // "1/5". The exercise name view is then made visible and filled.
        mView.findViewById(R.id.name).setVisibility(View.VISIBLE);
        ((TextView) mView.findViewById(R.id.name)).setText(mLesson.getExercises()
                .get(mPosition).getName());
        GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.grid_view);
        // The footer is added before setAdapter and is not selectable.
        gridView.addFooterView(mFooterView, null, false);
        mAdapter = new AudioGridAdapter(mActivity, mLesson.getExercises().get(mPosition).getAudio());
        gridView.setAdapter(mAdapter);
    }

    @Override
    protected boolean showBottomMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                mActivity.onBackPressed();
                break;
            case R.id.next:
                ((MainActivity) mActivity).openFragmentBasedOnExercise(mLesson, mPosition + 1);
                break;
            case R.id.btn:
                ((MainActivity) mActivity).replaceFragment(MapFragment
                        .getInstance(MapFragment.MapType.selectedPlaces, mLesson.getExercises().get(mPosition)));
                break;
        }
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onDestroyView() {
        // Dropping the footer reference lets the inflated view go with the destroyed view
        // hierarchy.
        mFooterView = null;
        // The clip stops with the screen.
        mAdapter.releasePlayer();
        super.onDestroyView();
    }
}
