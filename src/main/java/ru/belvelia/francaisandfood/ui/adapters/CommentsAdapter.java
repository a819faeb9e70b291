/*
 * Lists comments in full, reusing the item_comment layout that the pager also uses. Each row shows
 * date, name, text and rating. Each bind lets the text grow up to 1000 lines and clears the row
 * background, so the list looks different from the pager cards.
 */
package ru.belvelia.francaisandfood.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Comment;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class CommentsAdapter extends ArrayAdapter<Comment> {

    public CommentsAdapter(Context context, List<Comment> comments) {

        super(context, 0, comments);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final Comment tempObject = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Rows are inflated only when no recycled view is given; later binds reuse the holder
            // stored in the tag.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment, parent, false);

            viewHolder.mDate = (TextView) convertView.findViewById(R.id.date);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mComment = (TextView) convertView.findViewById(R.id.comment);
            viewHolder.mRate = (RatingBar) convertView.findViewById(R.id.rate);
            viewHolder.mBkg = convertView.findViewById(R.id.comment_background);

            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        if (tempObject != null) {

            // The stored time is in seconds; multiplying by 1000L gives milliseconds as a long.
            viewHolder.mDate.setText(new UIUtils().getDate(tempObject.getDate() * 1000L));
            viewHolder.mName.setText(tempObject.getName());
            viewHolder.mComment.setText(tempObject.getText());
            // Allows a long comment to expand to as many as 1000 lines in this list.
            viewHolder.mComment.setMaxLines(1000);
            viewHolder.mRate.setRating(tempObject.getRating());

            // Set on every bind, so a recycled row always ends up transparent.
            viewHolder.mBkg.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView mDate;
        private TextView mName;
        private TextView mComment;
        private RatingBar mRate;
        private View mBkg;
    }
}
