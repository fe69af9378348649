/*
 * Keeps ViewPager's paging logic and turns it on its side: touch coordinates are swapped before
 * ViewPager sees them, a wrapping transformer undoes the horizontal slide, and the scroll
 * direction queries are swapped to match.
 */
package net.dalnebex.havana.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically: touches are handed to ViewPager with X and Y swapped, and
 * every page is moved from its horizontal slot to the matching vertical one before the caller's
 * own transformer runs.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Installs the wrapper even with no caller transformer, so pages are placed vertically
        // from the start.
        setPageTransformer(false, null);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal offset ViewPager gives a page at this position and moves
                // the page the same number of heights down; position 1 lands one full height
                // below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
                if (transformer != null) {
                    transformer.transformPage(page, position);
                }
            }
        });
    }

    /**
     * Paging runs along Y, so a parent pager may take horizontal drags.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Answered by ViewPager's own horizontal check, which tells whether another page lies in
        // that direction.
        return super.canScrollHorizontally(direction);
    }

    /**
     * Maps the event's position onto the swapped axes, scaled to this view's size.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // On a 1080 by 1920 view, a touch at (108, 1728) becomes (972, 192), and swapping again
        // gives back (108, 1728).
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // swapped back so that children receive the event as it was
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
