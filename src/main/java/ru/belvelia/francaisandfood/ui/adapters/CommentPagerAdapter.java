/*
 * Shows comments as a horizontal pager, two per screen, inflated from item_comment. Each page is
 * built from the Comment array in instantiateItem. Tapping any page opens a CommentsFragment
 * listing all comments for the dialog's place and then closes that QuestionDialog. The context
 * must be a MainActivity for the tap to work.
 */
package ru.belvelia.francaisandfood.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Comment;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.dialogs.QuestionDialog;
import ru.belvelia.francaisandfood.ui.fragments.CommentsFragment;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class CommentPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Read directly by the pager on every call, so its length fixes the page count; it is not
     * copied here.
     */
    private Comment[] mResources;
    private LayoutInflater mLayoutInflater;
    private QuestionDialog mDialog;

    public CommentPagerAdapter(Context context, QuestionDialog dialog, Comment[] objects) {
        mContext = context;
        mResources = objects;
        mDialog = dialog;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself; the cast requires
        // item_comment's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes half the pager's width, so two comments are visible side by side.
        return 0.5f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.item_comment, container, false);
        Comment object = mResources[position];

        TextView mDate = (TextView) itemView.findViewById(R.id.date);
        TextView mText = (TextView) itemView.findViewById(R.id.comment);
        TextView mName = (TextView) itemView.findViewById(R.id.name);
        RatingBar mRate = (RatingBar) itemView.findViewById(R.id.rate);

        // Dates are stored in seconds and converted to milliseconds; the long literal keeps the
        // product from overflowing int.
        mDate.setText(new UIUtils().getDate(object.getDate() * 1000L));
        mName.setText(object.getName());
        mText.setText(object.getText());
        mRate.setRating(object.getRating());

        // One listener per page, holding the adapter weakly, so its fields are read at tap time
        // rather than captured now.
        itemView.setOnClickListener(new OnItemClickListener(this));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    private static class OnItemClickListener implements View.OnClickListener {

        private WeakReference<CommentPagerAdapter> mWeakRef;

        private OnItemClickListener(CommentPagerAdapter ref) {
            mWeakRef = new WeakReference<>(ref);
        }

        @Override
        public void onClick(View view) {
            CommentPagerAdapter ref = mWeakRef.get();
            if (ref != null) {
                ((MainActivity) ref.mContext).replaceFragment(CommentsFragment.getInstance(new ArrayList<>(Arrays.asList(ref.mResources)), ref.mDialog.mPlace, false));
                // Reached through the QuestionDialog's own Dialog field, so the question dialog
                // closes after the fragment is swapped.
                ref.mDialog.mDialog.dismiss();
            }
        }
    }
}
