/*
 * Shows the lessons saved in the local database instead of fetching them. getData does nothing,
 * the map header is removed, and the list is filled once in setData. A tap opens a lesson at its
 * first exercise. A long press asks for confirmation and then deletes the lesson from both the
 * database and the list. The refresh button becomes an exit button that logs out.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class LessonsOfUserFragment extends LessonsFragment implements AdapterView.OnItemLongClickListener {

    public LessonsOfUserFragment() {
    }

    public static LessonsOfUserFragment getInstance() {
        LessonsOfUserFragment fragment = new LessonsOfUserFragment();
        return fragment;
    }

    /**
     * Left empty so that the first load in setData and the loads triggered by scrolling never
     * contact the server.
     */
    @Override
    protected void getData() {
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        super.setData(savedInstanceState);
        // The parent's setData adds the map header; it is removed here because this list has no
        // map.
        mListView.removeHeaderView(mViewHeader);
        mView.findViewById(R.id.refresh).setVisibility(FranceApp.getProfile() == null ?
                View.INVISIBLE : View.VISIBLE);
        ((ImageView) mView.findViewById(R.id.refresh)).setImageResource(R.drawable.ic_exit);
        // The placeholder replaces the list when the database holds no lessons.
        mAdapter.addAll(FranceApp.getDataBase().getUserLessons());
        mListView.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.lessons_placeholder)
                .setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh) {
            mActivity.logout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Lesson lesson = (Lesson) adapterView.getItemAtPosition(position);
        ((MainActivity) mActivity).openFragmentBasedOnExercise(lesson, 0);
    }

    /**
     * Left empty so that the location requested by the parent's setData doesn't load a map into
     * the removed header.
     */
    @Override
    public void onLocationReceived(Location location) {
    }

    @Override
    protected boolean showBottomMenu() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adds the long-click listener on top of the parent's listeners and clears it in onStop on
        // the same terms.
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mListView.setOnItemLongClickListener(null);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        final Lesson lesson = (Lesson) adapterView.getItemAtPosition(i);
        new UIUtils().showDialog(mActivity, mActivity.getString(R.string.attention),
                mActivity.getString(R.string.delete_lesson), true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion happens only on confirmation. The lesson is removed by ID from
                        // the database and by reference from the adapter.
                        FranceApp.getDataBase().removeLesson(lesson.getLessonID());
                        mAdapter.remove(lesson);
                        mAdapter.notifyDataSetChanged();
                    }
                });
        // Returning true consumes the long press, so onItemClick doesn't also fire.
        return true;
    }
}
