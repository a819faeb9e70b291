/*
 * Lists a place's comments under a non-selectable header and lets the user add one. getInstance
 * packs the initial list, the place and an isAdd flag into the arguments. setData reads them back,
 * fills the adapter, place name and count, and opens NewCommentDialog right away when isAdd is
 * true. Adding later goes through the add_feedback button, which needs a profile and otherwise
 * starts LoginActivity. New comments come back through OnDialogResultReceiver, which appends them
 * and refreshes the count.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Comment;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.ui.activities.LoginActivity;
import ru.belvelia.francaisandfood.ui.adapters.CommentsAdapter;
import ru.belvelia.francaisandfood.ui.dialogs.NewCommentDialog;

public class CommentsFragment extends BaseFragment implements NewCommentDialog.DialogResultListener {

    private CommentsAdapter mAdapter;
    private Place mPlace;

    public static CommentsFragment getInstance(ArrayList<Comment> commentList, Place place,
                                               boolean isAdd) {
        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        // A null list is stored as is; setData replaces it with an empty list.
        bundle.putParcelableArrayList("comment", commentList);
        // The "data" key carries isAdd and is read back with a default of false.
        bundle.putBoolean("data", isAdd);
        bundle.putParcelable("place", place);
        commentsFragment.setArguments(bundle);
        return commentsFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void setClickListeners(View.OnClickListener listener) {
        mView.findViewById(R.id.back).setOnClickListener(listener);
        mView.findViewById(R.id.add_feedback).setOnClickListener(listener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        ArrayList<Comment> commentList = getArguments().getParcelableArrayList("comment");
        boolean isAdd = getArguments().getBoolean("data", false);
        mPlace = getArguments().getParcelable("place");

        ListView listView = (ListView) mView.findViewById(R.id.list_view);
        // The header is added before setAdapter and is not selectable. The count shown below comes
        // from CommentsAdapter itself, so the header is not counted.
        listView.addHeaderView(createHeaderView(), null, false);

        mAdapter = new CommentsAdapter(mActivity, commentList != null ? commentList : new ArrayList<>());
        listView.setAdapter(mAdapter);

        mView.findViewById(R.id.main_app_bar).setVisibility(View.GONE);
        // INVISIBLE hides the cost view but keeps its space in the layout.
        mView.findViewById(R.id.cost_back).setVisibility(View.INVISIBLE);
        ((TextView) mView.findViewById(R.id.place_name)).setText(mPlace.getName());
        ((TextView) mView.findViewById(R.id.feedback_count)).setText(mAdapter.getCount()
                +mActivity.getString(R.string.feedback));
        ((TextView)mView.findViewById(R.id.title_back)).setText(
                mActivity.getString(R.string.feedback_list));

        // With isAdd the new-comment dialog opens as soon as the screen is filled, as when
        // arriving from the place dialog's add-feedback button.
        if (isAdd)
            new NewCommentDialog(mActivity, mPlace.getPlaceID(), this);
    }

    private View createHeaderView() {
        return LayoutInflater.from(mActivity).inflate(R.layout.item_comments_header, null, false);
    }

    @Override
    protected boolean showBottomMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Any other view means back, because only back and add_feedback are given this listener.
        if (v.getId() == R.id.add_feedback) {
            if (FranceApp.getProfile() != null)
                new NewCommentDialog(mActivity, mPlace.getPlaceID(), this);
            else
                mActivity.startActivityForResult(new Intent(mActivity, LoginActivity.class)
                        .putExtra("data", true), 3);
        } else mActivity.onBackPressed();
    }

    @Override
    protected void getData() {
    }

    @Override
    public void OnDialogResultReceiver(Comment comment) {
        // A null comment means nothing was added, so the list and the count stay as they are.
        if (comment != null) {
            mAdapter.add(comment);
            mAdapter.notifyDataSetChanged();
            ((TextView) mView.findViewById(R.id.feedback_count)).setText(mAdapter.getCount()
                    +mActivity.getString(R.string.feedback));
        }
    }
}
