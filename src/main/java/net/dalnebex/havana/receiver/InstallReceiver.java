/*
 * Reads the install referrer, splits a numeric one into a site code and a recommender code, stores
 * both, and reports the referrer as an analytics event. onReceive does the parsing and storing.
 * trackReferrer sends one event per install, guarded by a stored flag.
 */
package net.dalnebex.havana.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.core.android.common.util.HavanaLog;

import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havanacore.user.UserPrefs;

/**
 * 설치 리퍼러 리시버 - 리퍼러 코드를 저장하고 분석 이벤트로 보낸다
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {

        Log.d("adpocket", "InstallReceiver Context: "+context);

        Bundle extras = intent.getExtras();

        if (extras != null) {

            Log.d("adpocket", "InstallReceiver Extras:");
            for (String key : extras.keySet())
                Log.d("adpocket", key+" -> "+extras.get(key));

            String referrer = intent.getStringExtra("referrer");
            // A referrer is valid only if it parses as a long and has at least four characters; a
            // null referrer makes parseLong throw, so it counts as invalid.
            boolean success = true;

            try {
                Long.parseLong(referrer);
                success = referrer.length() >= 4;
            } catch (NumberFormatException nfe) {
                HavanaLog.logDebugMsg("InstallReceiver NumberFormatException");
                success = false;
            }

            if(success) {
                // Example: "12345678" gives site code "1234" and recommender code "5678"; exactly
                // four digits gives an empty recommender code.
                String siteCode = referrer.substring(0, 4);
                AdPreferences.setReferer(context, siteCode);
                String recommendCode = referrer.substring(4);
                HavanaLog.logDebug("InstallReceiver recommendCd = " + recommendCode);
                UserPrefs.getInstance().setReferrerPath(context, siteCode);
                UserPrefs.getInstance().setRecommenderCd(context, recommendCode);
                AdPreferences.setRecommendCd(context, recommendCode);

                trackReferrer(context, referrer, success);
            }
            else {
                trackReferrer(context, referrer, success);
            }

        } else {
            trackReferrer(context, "", false);
            HavanaLog.logDebug("Extras are null");
        }
    }

    private void trackReferrer(Context context, String referrerCode, boolean valid) {
        // Sends at most once, because the flag is set after the first event. A valid code is split
        // again into action and label. An empty or null invalid code is reported as organic, and
        // any other invalid code as non-organic with its raw text.
        if(!AdPreferences.isRefererSentForV2(context)) {
            if (valid) {
                AnalyticsTracker.getInstance().sendEvent(context, "REFERER_V2_" + V2_DEPLOY_DATE,
                        referrerCode.substring(0, 4),
                        referrerCode.substring(4), 1);
            } else {
                if (TextUtils.isEmpty(referrerCode)) {
                    AnalyticsTracker.getInstance().sendEvent(context, "REFERER_V2_" + V2_DEPLOY_DATE,
                            "organic", "none", 1);
                } else {
                    AnalyticsTracker.getInstance().sendEvent(context, "REFERER_V2_" + V2_DEPLOY_DATE,
                            "non-organic", referrerCode, 1);
                }
            }
            AdPreferences.setRefererSentForV2(context, true);
        }
    }
    /**
     * The suffix of the event category that all three referrer events share.
     */
    static final String V2_DEPLOY_DATE = "20160311";
}
