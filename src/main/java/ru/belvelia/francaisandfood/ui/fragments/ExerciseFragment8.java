/*
 * Word-order exercise. The exercise text is split into words: the first goes into the result row,
 * and the rest are shuffled into a second row from which the user drags them. Each draggable tag
 * carries its index in the drag's clip data. CustomDragListener uses that index to remove the tag
 * from its row, appends the tag's text to the row it was dropped on, and calls checkResult.
 * checkResult joins the result row and compares it with the text. A match turns the row green and
 * enables Next; a full-length mismatch turns it red and rebuilds both rows after one second.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.content.ClipData;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class ExerciseFragment8 extends BaseFragment {

    /**
     * Row holding the user's sentence. Its tags never get a touch listener, so they cannot be
     * dragged back.
     */
    private TagContainerLayout mResultContainerLayout;
    /**
     * Row of shuffled words still to be placed.
     */
    private TagContainerLayout mTagContainerLayout;
    private Lesson mLesson;
    private int mPosition;

    public static ExerciseFragment8 getInstance(Lesson lesson, int position) {
        ExerciseFragment8 fragment = new ExerciseFragment8();
        Bundle args = new Bundle();
        args.putParcelable("lessons", lesson);
        args.putInt("data", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercise_type_8;
    }

    @Override
    protected void setClickListeners(View.OnClickListener clickListener) {
        mView.findViewById(R.id.back).setOnClickListener(clickListener);
        mView.findViewById(R.id.next).setOnClickListener(clickListener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        mLesson = getArguments().getParcelable("lessons");
        mPosition = getArguments().getInt("data");
        mView.findViewById(R.id.cost_back).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.title_back)).setText(mPosition + 1 + "/" + mLesson.getExercises().size());
        ((TextView) mView.findViewById(R.id.name)).setText(mLesson.getExercises().get(mPosition).getName());
        ((TextView) mView.findViewById(R.id.question)).setText(mLesson.getExercises().get(mPosition).getQuestion());
        new UIUtils().loadImage(mActivity, "http://content.example/" + mLesson.getExercises().get(mPosition).getPicture(mActivity.mDensity), (ImageView) mView.findViewById(R.id.image));

        mResultContainerLayout = mView.findViewById(R.id.container);
        mTagContainerLayout = mView.findViewById(R.id.container2);

        // The root layout also gets a listener, so a drop outside both rows is still received and
        // handled.
        mResultContainerLayout.setOnDragListener(new CustomDragListener(this));
        mTagContainerLayout.setOnDragListener(new CustomDragListener(this));
        mView.findViewById(R.id.main_layout).setOnDragListener(new CustomDragListener(this));
        loadContainers();
    }

    /**
     * Clears both rows and resets the result colour to blue. Used on first display and again after
     * a wrong answer.
     */
    private void loadContainers() {
        mResultContainerLayout.removeAllTags();
        mTagContainerLayout.removeAllTags();

        mResultContainerLayout.setTagBackgroundColor(ActivityCompat.getColor(mActivity, R.color.colorBlue));
        mResultContainerLayout.setTagBorderColor(ActivityCompat.getColor(mActivity, R.color.colorBlue));

        // the first word is given, the rest are shuffled for the user to arrange
        ArrayList<String> mArray = new ArrayList<>(Arrays.asList(mLesson.getExercises().get(mPosition).getText().split(" ")));
        // For example, "Je mange du pain" puts "Je" here and shuffles "mange", "du" and "pain"
        // into the lower row.
        mResultContainerLayout.addTag(mArray.get(0), 0);
        mArray.remove(0);

        Collections.shuffle(mArray);
        for (int i = 0; i < mArray.size(); i++) {
            mTagContainerLayout.addTag(mArray.get(i), i);
            // Each listener stores the tag's current index, and that index is what the drop
            // handler removes.
            mTagContainerLayout.getTagView(i).setOnTouchListener(new CustomTouchListener(i));
        }
    }

    /**
     * Removing a tag shifts the indexes of the tags after it. So after each drop, every remaining
     * tag gets a listener carrying its new index.
     */
    private void reloadTouchListener() {
        for (int i = 0; i < mTagContainerLayout.getTags().size(); i++) {
            mTagContainerLayout.getTagView(i).setOnTouchListener(new CustomTouchListener(i));
        }
    }

    /**
     * Sets the result row's colour, then removes and re-adds each tag at the same index with its
     * own text, so existing tags take the new colour.
     */
    private void runTagViewResult(boolean isError) {
        mResultContainerLayout.setTagBackgroundColor(ActivityCompat.getColor(mActivity, isError ? R.color.colorRed : R.color.colorGreen));
        mResultContainerLayout.setTagBorderColor(ActivityCompat.getColor(mActivity, !isError ? R.color.colorGreen : R.color.colorRed));

        for (int i = 0; i < mResultContainerLayout.getTags().size(); i++) {
            TagView tagView = mResultContainerLayout.getTagView(i);
            mResultContainerLayout.removeTag(i);
            mResultContainerLayout.addTag(tagView.getText(), i);
        }
    }

    private void checkResult() {
        // Runs first, so the next drag uses indexes that match the row after this drop.
        reloadTouchListener();
        String result = "";
        for (String str : mResultContainerLayout.getTags()) {
            result += str + " ";
        }

        // The joined words end with a space, hence the trim. With "Je mange du pain", the joined
        // "Je mange du pain " trims to an exact match. "Je du mange pain" has the same 16
        // characters and counts as wrong. "Je mange" is shorter and just waits for more words.
        if (result.trim().equals(mLesson.getExercises().get(mPosition).getText())) {
            runTagViewResult(false);
            // Disabling both rows and enabling Next marks the exercise as solved.
            mResultContainerLayout.setEnabled(false);
            mTagContainerLayout.setEnabled(false);
            mView.findViewById(R.id.next).setEnabled(true);
            mView.findViewById(R.id.next).setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.colorBlue));
        } else if (result.trim().length() == mLesson.getExercises().get(mPosition).getText().length()) {
            runVibrator();
            runTagViewResult(true);
            // The red result stays visible for one second before loadContainers reshuffles. A
            // Handler built without a looper argument posts to the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadContainers();
                }
            }, 1000);
        }
    }

    @Override
    protected boolean showBottomMenu() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                mActivity.onBackPressed();
                break;
            }
            case R.id.next: {
                ((MainActivity) mActivity).openFragmentBasedOnExercise(mLesson, mPosition + 1);
                break;
            }
        }
    }

    /**
     * Starts a drag as soon as a finger goes down. The tag's index travels as plain-text clip
     * data, and the tag view itself is the local state.
     */
    private static final class CustomTouchListener implements View.OnTouchListener {
        private int pos;

        CustomTouchListener(int pos) {
            this.pos = pos;
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                ClipData clipData = ClipData.newPlainText("pos", String.valueOf(pos));
                view.startDrag(clipData, shadowBuilder, view, 0);
                return true;
            }
            return false;
        }
    }

    private static class CustomDragListener implements View.OnDragListener {
        private WeakReference<ExerciseFragment8> mWeakRef;

        private CustomDragListener(ExerciseFragment8 exerciseFragment8) {
            mWeakRef = new WeakReference<>(exerciseFragment8);
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            // Any exception in the drop handling below is swallowed, and handling stops at that
            // point.
            try {
                if (action == DragEvent.ACTION_DROP) {
                    // Only drops on a tag row move a word. Drops on the root layout just set the
                    // dragged view visible again.
                    if (v instanceof TagContainerLayout) {
                        // the clip data carries the tag's index in its source container
                        TagView view = (TagView) event.getLocalState();
                        int position = Integer.parseInt((String) event.getClipData().getItemAt(0).getText());
                        // The source row is the dragged tag's parent. A word dropped on its own
                        // row is therefore removed and appended again, moving it to the end.
                        TagContainerLayout owner = (TagContainerLayout) view.getParent();
                        owner.removeTag(position);
                        TagContainerLayout container = (TagContainerLayout) v;
                        // addTag without an index appends, so words build up in the order they are
                        // dropped.
                        container.addTag(view.getText());
                        view.setVisibility(View.VISIBLE);
                        ExerciseFragment8 fragment = mWeakRef.get();
                        fragment.checkResult();
                    } else {
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps the view
            // receiving the later events of the drag, ACTION_DROP among them.
            return true;
        }
    }

    @Override
    protected void getData() {

    }
}
