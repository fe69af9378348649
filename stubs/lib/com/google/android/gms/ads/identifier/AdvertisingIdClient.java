// Stand-in for Google Play services' AdvertisingIdClient: one random UUID per process as the
// advertising id, limit-ad-tracking off until a test's own call switches it on
// (setLimitAdTrackingEnabled, as the user would in Google settings). Like the real one it throws
// IllegalStateException when called on the main thread, and GooglePlayServicesNotAvailableException
// when Play services are not available (GoogleApiAvailability).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * A fresh UUID at each process start; the real advertising id persists across app restarts
     * until the user resets it.
     */
    private static final String PROCESS_AD_ID = UUID.randomUUID().toString();
    private static volatile boolean limitAdTracking;

    public static void setLimitAdTrackingEnabled(boolean enabled) {
        limitAdTracking = enabled;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // GooglePlayServicesRepairableException and IOException are never thrown here, unlike the
        // real client; and since this project's GoogleApiAvailability always reports SUCCESS, the
        // only exception left is the main-thread one.
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        return new Info(PROCESS_AD_ID, limitAdTracking);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
