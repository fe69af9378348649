// Stand-in for android-tagview's TagView (with the selection state of the build the app used):
// lays the tags out left to right, wrapping to a new line when the width is used up; each tag is
// a TextView in its colours on a rounded background that darkens while pressed; a tap calls the
// OnTagClickListener with the tag and its position. Deletable tags are not supported (the app
// has none).
package me.kaede.tagview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup {

    private final List<Tag> tags = new ArrayList<>();
    private OnTagClickListener onTagClickListener;
    private final int margin;
    private final int padding;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = Utils.dpToPx(context, 5);
        padding = Utils.dpToPx(context, 8);
    }

    public static Drawable getSelector(Tag tag) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, roundRect(tag.layoutColorPress, tag.radius));
        selector.addState(new int[0], roundRect(tag.layoutColor, tag.radius));
        return selector;
    }

    private static Drawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        drawTags();
    }

    public List<Tag> getTags() {
        return tags;
    }

    public boolean isSelected(Tag tag) {
        return tag.isSelected;
    }

    public void setSelected(Tag tag, boolean selected) {
        tag.isSelected = selected;
        drawTags();
    }

    private void drawTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            final int position = i;
            TextView view = new TextView(getContext());
            view.setText(tag.text);
            view.setTextColor(tag.tagTextColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
            view.setBackgroundDrawable(getSelector(tag));
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, position);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight
                    && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                x = getPaddingLeft();
                y += lineHeight + margin;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + margin;
            usedWidth = Math.max(usedWidth, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int height = y + lineHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + margin;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + margin;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
