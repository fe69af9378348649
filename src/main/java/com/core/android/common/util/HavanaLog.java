/*
 * Static logging front end with two independent channels. Logcat calls are gated by the public
 * enabled flag and prefixed with tag; root log4j calls are gated by log4jEnabled. configureLog4J
 * should run once early, so that tag gets its suffix and log4j is set up; if that setup throws,
 * the root channel is switched off. Messages are joined to "" so a null message prints as "null".
 */
package com.core.android.common.util;

import android.content.Context;
import android.util.Log;

import net.dalnebex.havana.log.Log4jConfigurator;

import org.apache.log4j.Logger;

public class HavanaLog {
    /**
     * Public and mutable; every logcat method returns at once while this is false, and the
     * root-logger methods ignore it.
     */
    public static boolean enabled = false;
    private static String baseTag = "havana_";
    /**
     * Starts as baseTag and changes only in configureLog4J; the Tagged variants append their
     * argument, e.g. "havana_" + "net" gives "havana_net".
     */
    private static String tag = baseTag;
    /**
     * Fetched once when the class loads; the root methods still check it for null.
     */
    private static Logger rootLogger = Logger.getRootLogger();
    /**
     * Defaults to true, so root logging works even before configureLog4J runs.
     */
    private static boolean log4jEnabled = true;

    private static boolean configured = false;

    /**
     * code is ignored; only result is written, at debug level.
     */
    public static void logDebugCode(int code, String result) {
        // return if logging is disabled
        if (!enabled) {
            return;
        }
        // "" is to avoid error when we print a null string

        Log.d(tag, "" + result);
    }

    public static void configureLog4J(Context context) {
        // Every call after the first returns here, even if the first call failed.
        if (!configured) {
            configured = true;
        } else {
            return;
        }

        // These compare constant strings, so only the third branch matches and tag always becomes
        // "havana_celengan_".
        if("indonesia".contentEquals("thailand")) {
            tag = baseTag + "adpocket_";
        } else if("indonesia".contentEquals("vietnam")) {
            tag = baseTag + "mola_";
        } else if("indonesia".contentEquals("indonesia")) {
            tag = baseTag + "celengan_";
        } else {
            tag = baseTag;
        }

        try {
            Log4jConfigurator.configure(context);
        } catch (Exception e) {
            // This goes to logcat only, and only when enabled is true, so a failed setup can pass
            // silently.
            logErrorWithThrowable("ConfigureLog4J error", e);
            // From here on every logRoot method returns without logging until
            // setLog4JEnabled(true) is called.
            setLog4JEnabled(false);
        }
    }

    public static void logDebug(String msg) {
// return if logging is disabled
        if (!enabled) {
            return;
        }

        Log.d(tag, "" + msg);
    }

    public static void logDebugTagged(String tagName, String msg) {
        // return if logging is disabled
        if (!enabled) {
            return;
        }
        // "" is to avoid error when we print a null string

        Log.d(tag + tagName, "" + msg);
    }

    public static void logErrorWithThrowable(String msg, Throwable t) {
        // return if logging is disabled
        if (!enabled) {
            return;
        }
        Log.e(HavanaLog.tag, "" + msg, t);
    }

    public static void setLog4JEnabled(boolean enabled) {
        log4jEnabled = enabled;
    }

    public static boolean isLog4JEnabled() {
        return log4jEnabled;
    }

    /**
     * code is ignored here as well.
     */
    public static void logErrorCode(int code, String result) {
        // return if logging is disabled
        if (!enabled) {
            return;
        }
        // "" is to avoid error when we print a null string

        Log.e(tag, "" + result);
    }

    public static void logVerbose(String result) {
        // return if logging is disabled
        if (!enabled) {
            return;
        }
        // "" is to avoid error when we print a null string

        Log.v(tag, "" + result);
    }

    public static void logVerboseTagged(String tagName, String msg) {
        // return if logging is disabled
        if (!enabled) {
            return;
        }
        // "" is to avoid error when we print a null string

        Log.v(tag + tagName, "" + msg);
    }

    public static void logRootErrorWithThrowable(String msg, Throwable t) {
        // This checks log4jEnabled rather than enabled, so root logs are written even while logcat
        // logging is off.
        if (!log4jEnabled || rootLogger == null) {
            return;
        }
        rootLogger.error(msg, t);
    }

    public static void logDebugMsg(String msg) {
        if (!enabled) {
            return;
        }
        // "" is to avoid error when we print a null string

        Log.d(tag, "" + msg);
    }

    public static void logDebugSubTagged(String subtag, String msg) {
        if (!enabled) {
            return;
        }
        // "" is to avoid error when we print a null string
        Log.d(tag + subtag, "" + msg);
    }

    public static void logInfo(String msg) {
        if (!enabled) {
            return;
        }
        Log.i(tag, "" + msg);
    }

    public static void logInfoTagged(String subtag, String msg) {
        if (!enabled) {
            return;
        }
        // "" is to avoid error when we print a null string

        Log.i(tag + subtag, "" + msg);
    }

    public static void logWarn(String w) {
        if (!enabled) {
            return;
        }
        Log.w(tag, "" + w);
    }

    public static void logWarnTagged(String subtag, String w) {
        if (!enabled) {
            return;
        }
        Log.w(tag + subtag, "" + w);
    }

    public static void logErrorMsg(String msg) {
        if (!enabled) {
            return;
        }

        Log.e(tag, "" + msg);
    }

    public static void logErrorTagged(String subtag, String msg) {
        if (!enabled) {
            return;
        }

        Log.e(HavanaLog.tag + subtag, "" + msg);
    }

    public static void logRootInfo(String msg) {
        if (!log4jEnabled || rootLogger == null) {
            return;
        }
        rootLogger.info(msg);
    }

    public static void logRootDebug(String msg) {
        if (!log4jEnabled || rootLogger == null) {
            return;
        }
        rootLogger.debug(msg);
    }

    public static void logRootError(String msg) {
        if (!log4jEnabled || rootLogger == null) {
            return;
        }
        rootLogger.error(msg);
    }
}
