// Stand-in for the in-house DisplayUtil: dp to pixels with the display density, rounded.
package com.base.android.app.util;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
