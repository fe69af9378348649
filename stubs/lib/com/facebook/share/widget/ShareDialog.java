// Stand-in for the Facebook SDK's ShareDialog: can show link content; show() starts the Facebook
// app's share screen (ACTION_SEND to com.facebook.katana with the link) for result with request
// code CallbackManager.SHARE_REQUEST_CODE; the result reaches the registered callback through
// CallbackManager.onActivityResult (see ShareIntents).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ShareIntents.register(callbackManager, CallbackManager.SHARE_REQUEST_CODE, callback);
    }

    public void show(ShareContent content) {
        // Always targets the Facebook app; the SDK's ShareDialog falls back to a web dialog when
        // the app is missing, while here startActivityForResult throws ActivityNotFoundException.
        activity.startActivityForResult(ShareIntents.sendIntent(content, "com.facebook.katana"),
                CallbackManager.SHARE_REQUEST_CODE);
    }
}
