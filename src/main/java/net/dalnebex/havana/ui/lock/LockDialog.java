/*
 * The caller builds the dialog with an ad item and a lock-screen flag, may set a DialogCallback,
 * then calls show. onCreate fills the views from the ad item and wires the two buttons. Both
 * buttons send a local broadcast carrying the ad's fields and then call dismiss. The dismiss
 * override reports onClosed, and the show override reports onShown.
 */
package net.dalnebex.havana.ui.lock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;

/**
 * Asks the user to take part in one ad (video, install, run or action). Participating reports the
 * "main" click to the ad service and opens the ad's landing URL; cancelling reports a cancel.
 * Either way the dialog closes, and closing is passed on to the DialogCallback.
 */
public class LockDialog extends Dialog {

    /**
     * Both callbacks run only after the dialog's own show or dismiss has returned.
     */
    public interface DialogCallback {
        void onShown();

        void onClosed();
    }

    /**
     * These fields are read by onCreate and by both button handlers; the lock-screen flag only
     * goes into the participate broadcast.
     */
    private final ResponseAdItemInfo adItemInfo;
    private final boolean isLockscreen;
    /**
     * The callback may stay null, in which case show and dismiss report nothing.
     */
    private DialogCallback dialogCallback;

    public LockDialog(Context context, ResponseAdItemInfo adItemInfo, boolean isLockscreen) {
        super(context);
        this.adItemInfo = adItemInfo;
        this.isLockscreen = isLockscreen;
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, because window features
        // cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lock);
        // A wrap-content window would shrink to the icon and cut the texts and buttons.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The icon, title, description and cost all come from the ad item; the cost reads as a
        // plus sign, the formatted main cost and the point unit string.
        ImageLoader.getInstance().displayImage(adItemInfo.getContentUrlIcon(),
                (ImageView) findViewById(R.id.lock_dialog_icon));
        ((TextView) findViewById(R.id.lock_dialog_title)).setText(adItemInfo.getTitle());
        ((TextView) findViewById(R.id.lock_dialog_description)).setText(adItemInfo.getDescription());
        ((TextView) findViewById(R.id.lock_dialog_cost)).setText("+" + HavanaUtils.formatNumberString(adItemInfo.getMainCost())
                + " " + getContext().getString(R.string.point_unit));

        findViewById(R.id.lock_dialog_participate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The participate broadcast carries the same fields as the cancel broadcast plus
                // wait_conversion, direction "main", tracker_id and is_lockscreen, and it is sent
                // before the landing URL opens.
                Intent intent = new Intent(AdpocketManagerService.adClickNotificationAction);
                intent.putExtra("type", adItemInfo.getType());
                intent.putExtra("iserial", adItemInfo.getIserial());
                intent.putExtra("main_cost", adItemInfo.getMainCost());
                intent.putExtra("sub_cost", adItemInfo.getSubCost());
                intent.putExtra("package_name", adItemInfo.getPackageName());
                intent.putExtra("wait_conversion", adItemInfo.getWaitConversion());
                intent.putExtra("direction", "main");
                intent.putExtra("tracker_id", adItemInfo.getTrackerId());
                intent.putExtra("is_lockscreen", isLockscreen);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                HavanaUtils.openUrl(getContext(), adItemInfo.getLandingUrl());
                dismiss();
            }
        });

        findViewById(R.id.lock_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports only the ad's type, serial, costs and package name, without
                // direction or tracking fields.
                Intent intent = new Intent(AdpocketManagerService.cancelAdItemAction);
                intent.putExtra("type", adItemInfo.getType());
                intent.putExtra("iserial", adItemInfo.getIserial());
                intent.putExtra("main_cost", adItemInfo.getMainCost());
                intent.putExtra("sub_cost", adItemInfo.getSubCost());
                intent.putExtra("package_name", adItemInfo.getPackageName());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                dismiss();
            }
        });
    }

    /**
     * The show listener is left to the caller, so the callback is told from here.
     */
    @Override
    public void show() {
        super.show();
        if (dialogCallback != null) {
            dialogCallback.onShown();
        }
    }

    @Override
    public void dismiss() {
        // Every close runs through here, including from both button handlers, so onClosed fires
        // once per dismiss call.
        super.dismiss();
        if (dialogCallback != null) {
            dialogCallback.onClosed();
        }
    }
}
