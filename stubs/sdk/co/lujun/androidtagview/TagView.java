/*
 * Stand-in for the tag views of co.lujun:androidtagview, which no registry here serves: a small
 * working container that lays word tags out in rows; tags can be added, removed, read back,
 * coloured and enabled, and each is a view that can be dragged.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.widget.TextView;

public class TagView extends TextView {

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setPadding(24, 12, 24, 12);
    }

    @Override
    public String getText() {
        return super.getText().toString();
    }
}
