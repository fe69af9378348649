/*
 * Lazily creates one Google Analytics tracker and sends event hits through it. getInstance hands
 * out a single shared object, and getTracker builds the tracker on first use from the given
 * context and the tracking id resource. sendEvent always goes through getTracker, so callers never
 * need to set the tracker up first.
 */
package net.dalnebex.havana.gcm;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import net.dalnebex.adplus.celengan.R;

/**
 * Configure Google analytics
 */

public class AnalyticsTracker {
    /**
     * volatile so the double-checked test in getInstance never sees a partly built object from
     * another thread.
     */
    private static volatile AnalyticsTracker instance;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Static and filled on the first getTracker call; once it exists, the contexts passed by later
     * calls are not used to build anything.
     */
    private static Tracker tracker;

    private AnalyticsTracker() {

    }

    /**
     * synchronized so two threads calling at once cannot build two trackers; the tracker collects
     * the advertising id and tracks activities automatically, while exception reporting stays off.
     */
    public synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
            googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.INFO);
            tracker = googleAnalytics.newTracker(
                    context.getString(R.string.google_analytics_tracking_id));
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(false);
        }
        return tracker;
    }

    public void sendEvent(Context context, String category, String action, String label, long value) {
        getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

}
