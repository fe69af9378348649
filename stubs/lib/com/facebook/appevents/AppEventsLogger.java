// Stand-in for the Facebook SDK's AppEventsLogger: logs the app-activation event
// ("fb_mobile_activate_app" with the package name) to logcat instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context) {
        // Only logged here; the Facebook SDK sends this event to Facebook.
        Log.i("AppEventsLogger", "fb_mobile_activate_app " + context.getPackageName());
    }
}
