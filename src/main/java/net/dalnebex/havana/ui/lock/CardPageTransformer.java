/*
 * ViewPager calls transformPage for each visible page as it scrolls and passes the page's offset
 * from the middle, measured in page widths.
 */
package net.dalnebex.havana.ui.lock;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Ad cards shrink and fade as they move away from the middle; a card one page away is at 85 %
 * size and half opacity, and cards further away are hidden.
 */
public class CardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.abs(position);
        if (distance > 1) {
            page.setAlpha(0f);
            return;
        }
        // Scale falls linearly from 1 to MIN_SCALE; at position -0.5 the scale is 0.925 and alpha
        // is 0.75. Beyond one page only alpha is set.
        float scale = 1f - distance * (1f - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - distance / 2f);
    }
}
