/*
 * The view id passed to the constructor fixes which of the two effects transformPage applies to
 * every page of that pager.
 */
package net.dalnebex.havana.ui.lock;

import android.support.v4.view.ViewPager;
import android.view.View;

import net.dalnebex.adplus.celengan.R;

/**
 * Page transformer of one of the lock screen's two pagers, chosen by the pager's view id. On the
 * bottom pager a page fades as it leaves the middle, so the centre content gives way to the
 * unlock page. On the top pager the lock page stays in place while the participation page slides
 * in over it.
 */
public class IdPageTransformer implements ViewPager.PageTransformer {

    private final int viewId;

    public IdPageTransformer(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void transformPage(View page, float position) {
        if (viewId == R.id.bottomPager) {
            // Alpha is 1 minus the distance, floored at 0, so 0.3 from the middle gives 0.7 and
            // 1.5 gives 0.
            page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
        } else if (position < 0) {
            // Shifting right by width times -position undoes the scroll; at -0.4 on a 1000-pixel
            // page the page moves 400 pixels back and stays in place.
            page.setTranslationX(page.getWidth() * -position);
        } else {
            // The shift is reset to 0 because a page may keep the translation from an earlier
            // call.
            page.setTranslationX(0);
        }
    }
}
