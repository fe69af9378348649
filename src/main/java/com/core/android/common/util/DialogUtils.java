/*
 * Builds and shows styled MaterialDialog alerts and confirmations. Each method creates a builder,
 * applies the shared button style, sets the content and buttons, and wires button clicks to a
 * DialogCallback. The dialog is shown only when the context is an Activity that is not finishing.
 */
package com.core.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.Html;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.analytics.DialogStyler;

public class DialogUtils {

    /**
     * Callers implement all three methods; showAlertWithCallback triggers only onOk, and
     * showConfirmDialog triggers onPositive or onNegative.
     */
    public interface DialogCallback {
        public void onPositive();
        public void onOk();
        public void onNegative();
    }

    public static void showAlert(Context context, String msg) {
        // Only this method checks for a null context before building; a null context is logged to
        // the root logger and nothing is shown.
        if (context == null) {
            HavanaLog.logRootError("DialotUtil2:showAlertDialog msg = " + msg);
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        DialogStyler.applyButtonStyle(builder);

        builder.content(msg);
        builder.positiveText(R.string.ok);
        MaterialDialog dialog = builder.build();

        // The cast means the context must be an Activity; when it is finishing, the dialog is
        // built but never shown.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public static void showAlertWithCallback(Context context, String msg, final DialogCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        DialogStyler.applyButtonStyle(builder);

        builder.content(msg);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // callback is used only when the button is pressed, so it must be non-null by
                // then.
                callback.onOk();
            }
        });
        MaterialDialog dialog = builder.build();

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public static void showTitledAlert(Context context, String title, String msg) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        DialogStyler.applyButtonStyle(builder);

        builder.title(title);
        builder.content(msg);
        builder.positiveText(R.string.ok);
        MaterialDialog dialog = builder.build();

        if(context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public static void showConfirmDialog(Context context, String title, String msg,
                                         String positiveButtonText, String negativeButtonText,
                                         final DialogCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        DialogStyler.applyButtonStyle(builder);

        builder.title(title);
        // msg is parsed as HTML, so tags such as <b> are rendered and a literal '<' must be
        // escaped.
        builder.content(Html.fromHtml(msg));
        builder.positiveText(positiveButtonText);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                callback.onPositive();
                // The dialog is dismissed only after onPositive returns, so the callback runs
                // while it is still on screen.
                dialog.dismiss();
            }
        });
        builder.negativeText(negativeButtonText);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                callback.onNegative();
            }
        });
        MaterialDialog dialog = builder.build();

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
