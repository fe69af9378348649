// Stand-in for the Facebook SDK's ShareApi: posts without a dialog as the current user. There is
// no Graph server here: it needs a current AccessToken granted "publish_actions" (else onError),
// and the new post id is "<user id>_<hex of contentUrl.hashCode()>". The callback runs on the
// main thread.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {

    public static void share(final ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.getPermissions().contains("publish_actions")) {
                    callback.onError(new FacebookException("Sharing needs an access token granted publish_actions"));
                } else {
                    // The id is made locally from the link, so one user sharing one link always
                    // gets the same id; the SDK returns the id Graph assigns.
                    callback.onSuccess(new Sharer.Result(token.getUserId() + "_"
                            + Integer.toHexString(String.valueOf(content.getContentUrl()).hashCode())));
                }
            }
        });
    }
}
