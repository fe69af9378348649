// Stand-in for Google Play services' Analytics Tracker: builds each hit as the measurement
// protocol query (tracking id, the tracker's flags, then the hit's own parameters) and hands it to
// the analytics logger instead of sending it to Google.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final Logger logger;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;
    private boolean exceptionReporting;

    Tracker(String trackingId, Logger logger) {
        this.trackingId = trackingId;
        this.logger = logger;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void send(Map<String, String> params) {
        Uri.Builder hit = new Uri.Builder()
                .appendQueryParameter("tid", trackingId)
                .appendQueryParameter("adid", advertisingIdCollection ? "1" : "0")
                .appendQueryParameter("auto", autoActivityTracking ? "1" : "0")
                .appendQueryParameter("exr", exceptionReporting ? "1" : "0");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            hit.appendQueryParameter(entry.getKey().replace("&", ""), entry.getValue());
        }
        // Logged at info, so at the Logger's default WARNING level nothing appears until
        // setLogLevel(INFO) or lower; the real tracker dispatches hits to Google.
        logger.info("Hit: " + hit.build().getEncodedQuery());
    }
}
