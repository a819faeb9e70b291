/*
 * ArrayAdapter that inflates item_answer for each Answer and sets its text. Two flags set by the
 * owner switch every tile to one color, and green wins when both are true. A flag change shows
 * only when getView next runs for the tiles.
 */
package ru.belvelia.francaisandfood.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Answer;

/**
 * Answers of an exercise as tiles. After setGrnBkg(true) or setRedBkg(true) every tile is drawn
 * green or red; otherwise a tile keeps whatever background it was given.
 */
public class AnswerGridAdapter extends ArrayAdapter<Answer> {

    private boolean isGrnBkg;
    private boolean isRedBkg;

    public AnswerGridAdapter(Context context, List<Answer> answers) {

        // Resource id 0 is passed because getView inflates its own layout instead of a default
        // one.
        super(context, 0, answers);
    }

    public void setGrnBkg(boolean value) {
        isGrnBkg = value;
    }

    public void setRedBkg(boolean value) {
        isRedBkg = value;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final Answer tempObject = getItem(position);

        // Inflates only when the list has no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_answer, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.answer);

        if (tempObject != null) {
            text.setText(tempObject.getAnswer());
            // For example, with both flags true the tiles turn green, because isGrnBkg is tested
            // first.
            if (isGrnBkg || isRedBkg)
                text.setBackgroundColor(ActivityCompat.getColor(getContext(),
                        isGrnBkg ? R.color.colorGreen : R.color.colorRed));
        }

        return convertView;
    }
}
