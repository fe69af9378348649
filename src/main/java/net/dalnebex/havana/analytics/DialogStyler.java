/*
 * Gives MaterialDialog builders one shared button look before the caller builds the dialog.
 */
package net.dalnebex.havana.analytics;

import android.graphics.Color;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnebex.adplus.celengan.R;

public class DialogStyler {
    /**
     * Changes the given builder in place and returns nothing, so callers keep using their own
     * reference; cancelable(false) stops back presses and outside touches from dismissing the
     * dialog.
     */
    public static void applyButtonStyle(MaterialDialog.Builder builder) {
        builder
                .btnSelector(R.drawable.md_positive_btn_selector_custom, DialogAction.POSITIVE)
                .btnSelector(R.drawable.md_negative_btn_selector_custom, DialogAction.NEGATIVE)
                .positiveColor(Color.WHITE)
                .negativeColorRes(R.color.md_positive_material_green_800)
                .cancelable(false)
        ;
    }
}
