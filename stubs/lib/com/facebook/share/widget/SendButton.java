// Stand-in for the Facebook SDK's SendButton (Messenger): a button that, when clicked, starts
// Messenger's send screen (ACTION_SEND to com.facebook.orca with the link) for result with
// request code CallbackManager.MESSAGE_REQUEST_CODE; the result reaches the registered callback
// through CallbackManager.onActivityResult (see ShareIntents).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class SendButton extends Button {

    private ShareContent shareContent;

    public SendButton(Context context) {
        super(context);
        setText("Send");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(
                        ShareIntents.sendIntent(shareContent, "com.facebook.orca"),
                        CallbackManager.MESSAGE_REQUEST_CODE);
            }
        });
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ShareIntents.register(callbackManager, CallbackManager.MESSAGE_REQUEST_CODE, callback);
    }
}
