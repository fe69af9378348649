// Part of the Facebook share stand-in: the send intent for a share screen (subject = title, text =
// description and link, "imageUrl" extra), and the result handling
// shared by ShareDialog and SendButton (RESULT_OK gives onSuccess with the "postId" extra of the
// result data, anything else onCancel).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

final class ShareIntents {

    static Intent sendIntent(ShareContent content, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        String text = String.valueOf(content.getContentUrl());
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(Intent.EXTRA_SUBJECT, link.getContentTitle());
            intent.putExtra("imageUrl", String.valueOf(link.getImageUrl()));
            if (link.getContentDescription() != null) {
                text = link.getContentDescription() + "\n" + text;
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    static void register(CallbackManager callbackManager, int requestCode, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(requestCode, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
