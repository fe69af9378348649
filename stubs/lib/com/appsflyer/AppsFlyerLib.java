// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the GCM project number and the dev key
// given at start-up, and logs each in-app event (name, values, dev key) to logcat instead of
// sending it.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String gcmProjectNumber;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void setGCMProjectNumber(String projectNumber) {
        gcmProjectNumber = projectNumber;
    }

    /**
     * Only stores the key and logs; the SDK's startTracking also tracks the activity lifecycle and
     * reports launches.
     */
    public synchronized void startTracking(Application application, String key) {
        devKey = key;
        Log.i("AppsFlyer", "start " + application.getPackageName() + " devKey=" + devKey + " gcm=" + gcmProjectNumber);
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "event " + eventName + " " + eventValues + " devKey=" + devKey + " app=" + context.getPackageName());
    }
}
