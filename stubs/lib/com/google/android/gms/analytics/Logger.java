// Stand-in for Google Play services' Analytics Logger: writes analytics messages to logcat (tag
// "GAv4") at or above the chosen level.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    public static final class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Only info exists and is level-gated; the real Logger interface also has verbose, warn and
     * error.
     */
    void info(String message) {
        if (logLevel <= LogLevel.INFO) {
            Log.i("GAv4", message);
        }
    }
}
