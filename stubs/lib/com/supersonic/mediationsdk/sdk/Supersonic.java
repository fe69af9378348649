// Stand-in for the Supersonic mediation SDK's rewarded video. initRewardedVideo with a non-empty
// app key and user id reports init success, then a video available (a second init keeps the
// availability found); with an empty one, init fail (508) and no video available.
// showRewardedVideo plays the available video at once: opened, start, end, rewarded
// (placement "DefaultRewardedVideo", reward 1 "Virtual Item"), closed; without a video (or while
// the Activity is paused) it reports show fail 509. Every callback runs on the main thread.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {

    private RewardedVideoListener listener;
    private boolean videoAvailable;
    private boolean paused;

    Supersonic() {
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void initRewardedVideo(Activity activity, final String appKey, final String userId) {
        paused = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId)) {
                    videoAvailable = false;
                    listener.onRewardedVideoInitFail(new SupersonicError(SupersonicError.ERROR_CODE_INIT_FAILED,
                            "Init failed: app key and user id are required"));
                    return;
                }
                listener.onRewardedVideoInitSuccess();
                videoAvailable = true;
                listener.onVideoAvailabilityChanged(true);
            }
        });
    }

    public boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    public void showRewardedVideo() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!videoAvailable || paused) {
                    listener.onRewardedVideoShowFail(new SupersonicError(SupersonicError.ERROR_CODE_NO_ADS_TO_SHOW,
                            "No ads to show"));
                    return;
                }
                // All five callbacks fire back to back and no ad is shown; the real Supersonic SDK
                // opens an ad screen and reports these events as the video plays and is closed.
                listener.onRewardedVideoAdOpened();
                listener.onVideoStart();
                listener.onVideoEnd();
                listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "Virtual Item", 1));
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void onPause(Activity activity) {
        paused = true;
    }

    public void onResume(Activity activity) {
        paused = false;
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
