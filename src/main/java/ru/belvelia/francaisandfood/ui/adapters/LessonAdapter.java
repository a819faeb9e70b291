/*
 * Lists lessons with a title, a background image and an optional status line. When the status is
 * shown, it reads start for lessons the user already owns, download_free for lessons with zero
 * cost and no store key, and otherwise a store price, point cost or both. The owned lessons are
 * read from the app database once, in the constructor.
 */
package ru.belvelia.francaisandfood.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class LessonAdapter extends ArrayAdapter<Lesson> {

    /**
     * Starts true, so status labels stay hidden until setHidePrice(false) is called.
     */
    private boolean hideStatus;
    private ArrayList<Lesson> mUserLessons;

    public LessonAdapter(Context context, List<Lesson> lessons) {

        super(context, 0, lessons);

        hideStatus = true;
        // A lesson counts as owned when this list contains it, which relies on Lesson's equals.
        mUserLessons = FranceApp.getDataBase().getUserLessons();
    }

    /**
     * Only stores the flag; visible rows change on their next bind, because no
     * notifyDataSetChanged call is made here.
     */
    public void setHidePrice(boolean value) {
        hideStatus = value;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final Lesson tempObject = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_lesson, parent, false);

            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.mStatus = (TextView) convertView.findViewById(R.id.status);
            viewHolder.mImage = (ImageView) convertView.findViewById(R.id.background);

            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        if (tempObject != null) {

            viewHolder.mTitle.setText(tempObject.getName());
            // INVISIBLE rather than GONE keeps the row height the same whether or not the status
            // shows.
            viewHolder.mStatus.setVisibility(hideStatus ? View.INVISIBLE : View.VISIBLE);
            if (!hideStatus) {
                // Example: cost 50 with a store key gives price + " or " + "50" + points; cost 0
                // with a key gives the price alone; cost 50 with no key calls getPrice with an
                // empty key and appends "50" + points. The context must be a MainActivity.
                viewHolder.mStatus.setText(mUserLessons.contains(tempObject) ? getContext().getString(R.string.start) : (((tempObject.getCost() == 0) && (tempObject.getKeyAndroid().isEmpty())) ? getContext().getString(R.string.download_free) : (((MainActivity) getContext()).getPrice(tempObject.getKeyAndroid()) + ((tempObject.getCost() == 0) ? "" : ((tempObject.getKeyAndroid().isEmpty() ? "" : " " + getContext().getString(R.string.or) + " ") + String.valueOf(tempObject.getCost()) + getContext().getString(R.string.points))))));
            }

            UIUtils uiUtils = new UIUtils();
            uiUtils.loadImage(getContext(), "http://app-host.example/" + tempObject.getPicture(), viewHolder.mImage);
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView mTitle;
        private TextView mStatus;
        private ImageView mImage;
    }
}
