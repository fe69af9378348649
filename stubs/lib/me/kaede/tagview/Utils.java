// Stand-in for android-tagview's Utils: dp to pixels with the display density, rounded.
package me.kaede.tagview;

import android.content.Context;

public class Utils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
