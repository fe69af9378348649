/*
 * Call setBottomViewPager once both pagers exist; until then, touches go only to the activity and
 * to this pager. setStopMoving toggles a flag that is read on every touch.
 */
package net.dalnebex.havana.ui.lock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The lock screen's top pager. It lies over the bottom pager, so every touch is also handed to
 * the bottom pager (a drag to the right there unlocks, and the ad cards below take vertical
 * drags) and to the host LockActivity for the card arrows. While stopped, touches go nowhere.
 */
public class CustomViewPager extends ViewPager {

    private ViewPager bottomViewPager;
    private boolean stopMoving = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomViewPager(ViewPager viewPager) {
        bottomViewPager = viewPager;
    }

    public void setStopMoving(boolean stopMoving) {
        this.stopMoving = stopMoving;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true claims the event without passing it to the activity, to the bottom pager
        // or to this pager's own scrolling.
        if (stopMoving) {
            return true;
        }
        // The activity sees the raw event first, before either pager can act on it.
        if (getContext() instanceof LockActivity) {
            ((LockActivity) getContext()).dispatchTouchToCenter(ev);
        }
        if (bottomViewPager != null) {
            // The bottom pager gets its own copy, as it may move the event's location.
            MotionEvent copy = MotionEvent.obtain(ev);
            bottomViewPager.dispatchTouchEvent(copy);
            // The copy is recycled right after use, as it was taken from the MotionEvent pool by
            // obtain.
            copy.recycle();
        }
        return super.dispatchTouchEvent(ev);
    }
}
