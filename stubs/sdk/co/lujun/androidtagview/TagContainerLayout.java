/*
 * Stand-in for the tag views of co.lujun:androidtagview, which no registry here serves: a small
 * working container that lays word tags out in rows; tags can be added, removed, read back,
 * coloured and enabled, and each is a view that can be dragged.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {

    private static final int GAP = 12;

    private int mTagBackgroundColor = Color.LTGRAY;
    private int mTagBorderColor = Color.GRAY;

    public TagContainerLayout(Context context) {
        super(context);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies to the tags added afterwards.
     */
    public void setTagBackgroundColor(int color) {
        mTagBackgroundColor = color;
    }

    public void setTagBorderColor(int color) {
        mTagBorderColor = color;
    }

    public void addTag(String text) {
        addTag(text, getChildCount());
    }

    public void addTag(String text, int position) {
        TagView tag = new TagView(getContext(), text);
        GradientDrawable background = new GradientDrawable();
        background.setColor(mTagBackgroundColor);
        background.setStroke(3, mTagBorderColor);
        background.setCornerRadius(16);
        tag.setBackground(background);
        tag.setTextColor(Color.BLACK);
        tag.setEnabled(isEnabled());
        addView(tag, position);
    }

    public void removeTag(int position) {
        removeViewAt(position);
    }

    public void removeAllTags() {
        removeAllViews();
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            tags.add(getTagView(i).getText());
        }
        return tags;
    }

    /**
     * A disabled container takes no drops and its tags no touches.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int height = Math.max(placeTags(width, false), getSuggestedMinimumHeight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeTags(r - l, true);
    }

    /**
     * Walks the tags in rows that fit the width, laying them out when layout is true.
     *
     * @return the height of all rows
     */
    private int placeTags(int width, boolean layout) {
        int x = GAP, y = GAP, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View tag = getChildAt(i);
            if (x > GAP && x + tag.getMeasuredWidth() > width) {
                x = GAP;
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            if (layout)
                tag.layout(x, y, x + tag.getMeasuredWidth(), y + tag.getMeasuredHeight());
            x += tag.getMeasuredWidth() + GAP;
            rowHeight = Math.max(rowHeight, tag.getMeasuredHeight());
        }
        return y + rowHeight + GAP;
    }
}
