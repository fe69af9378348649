/*
 * Reports an app install once per installation. Creating the object starts the work on a
 * background thread, which reads a marker from shared preferences. If the marker is absent, it
 * derives a device id and builds a browser view intent carrying appId and that id, plus an intent
 * for AppTrackingActivity. It sends both only when the app is in the foreground and has a network,
 * and only then stores the marker, so a run skipped for either reason is retried by the next
 * instance.
 */
package com.torvozo.apptracking;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.List;

public class AppTracker extends AsyncTask<Void, Void, Void> {

    /**
     * Used both as the preferences file name and as the key of the marker stored in it.
     */
    private final String prefsKey = "TorvoZo_AppTracking_Prefs_key";
    Context context;
    String appId;
    /**
     * Caches the result of getAdvertisingId so that later calls on this instance skip the lookup.
     */
    String advertisingId;
    PendingIntent trackingIntent;
    PendingIntent activityIntent;

    public AppTracker(Context context, String appId) {
        // Only the application context is kept, so the background work holds no activity.
        this.context = context.getApplicationContext();
        this.appId = appId;

        // execute runs from the constructor, so each instance runs exactly once, and it must be
        // created on a thread that is allowed to start an AsyncTask.
        this.execute();
    }

    private String sha1Hex(String input) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // The byte count passed is input.length(); in ISO-8859-1 each character is one byte,
            // so the counts match. A null input throws inside the try, and the method returns
            // null.
            md.update(input.getBytes("iso-8859-1"), 0, input.length());
            byte[] sha1hash = md.digest();
            digest = toHex(sha1hash);
        } catch (Exception e) {
        }
        return digest;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, with negative bytes shown unsigned (e.g.
            // -1 gives "ff"); a 20-byte SHA-1 digest gives 40 characters.
            formatter.format("%02x", b);
        }
        formatter.close();
        return sb.toString();
    }

    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // True only when a process named exactly like the package has foreground importance; a
            // null process list counts as background.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        SharedPreferences prefs = context.getSharedPreferences(prefsKey, 0);
        SharedPreferences.Editor editor = prefs.edit();

        // Any non-null value means an earlier run already sent both intents.
        String isTracked = prefs.getString(prefsKey, null);

        if (isTracked == null) {
            // The advertising id lookup blocks, so it runs here in doInBackground rather than on
            // the main thread.
            String ad_id = getAdvertisingId();

            //tracking ad id
            String url = "https://ads.torvozo.net/apptracking.php?appid=" + appId + "&udid=" + ad_id;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            trackingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            //launch apptracking activity
            Intent actIntent = new Intent(context, AppTrackingActivity.class);
            actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent = PendingIntent.getActivity(context, 0, actIntent, 0);

            if (isAppInForeground() && hasNetworkConnection()) {

                try {
                    trackingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }

                try {
                    // Leaves one second between opening the view intent and starting
                    // AppTrackingActivity.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    activityIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }

                // commit writes synchronously, which is acceptable on this background thread.
                editor.putString(prefsKey, "APP_TRACKED");
                editor.commit();
            }
        }
        return null;
    }

    private String getAdvertisingId() {
        // Synchronous
        String advertisingId = this.advertisingId;

        // Sources are tried in order: the cached value, then the advertising id, then the hashed
        // fallback. A null result is cached too, so the next call tries again.
        if (advertisingId == null) {

            advertisingId = fetchGoogleAdId();

            if (advertisingId == null) {
                advertisingId = getFallbackId();
            }

            this.advertisingId = advertisingId;
        }
        return advertisingId;
    }

    private String fetchGoogleAdId() {
        AdvertisingIdClient.Info adInfo;
        try {
            // The stored context is the application context, which is a ContextWrapper, so the
            // cast holds; any exception makes the method return null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(((ContextWrapper) context).getBaseContext());
            return adInfo.getId();
        } catch (IOException | GooglePlayServicesRepairableException |
                GooglePlayServicesNotAvailableException e) {
        } catch (Exception e) {

        }

        return null;
    }

    private String getFallbackId() {
        String uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String legacyId = "9774d56d682e549c";

        // When ANDROID_ID equals this fixed value, the telephony device id is used instead; either
        // id is hashed with SHA-1 before it is returned.
        if (legacyId.equals(uniqueId)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            uniqueId = telephonyManager.getDeviceId();
        }

        return sha1Hex(uniqueId);
    }

    public boolean hasNetworkConnection() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Both isAvailable and isConnected must hold; a null active network counts as no
        // connection.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
