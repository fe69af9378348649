/*
 * Background job run with a Context: it stores the advertising id, then sends a HEAD request to
 * the API base URL and turns the reply's Date header into a clock gap. Each half has its own
 * catch, so a failed id lookup still lets the clock check run.
 */
package net.dalnebex.havana;

import android.content.Context;
import android.os.AsyncTask;

import com.core.android.common.util.HavanaLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.HttpURLConnection;
import java.net.URL;

import net.dalnebex.havanacore.AppPrefs;

/**
 * Refreshes the advertising id and the gap between the device clock and the API server's clock
 * (read from the server's Date header), then stamps the time of this update.
 */
public class AdInfoFetchTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
        Context context = contexts[0];
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && info.getId() != null) {
                AppPrefs.setAdId(context, info.getId());
            }
        } catch (Exception e) {
            HavanaLog.logErrorWithThrowable("AdInfoFetchTask ad id", e);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppPrefs.apiBaseUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("HEAD");
            long requestedAt = System.currentTimeMillis();
            // Reading the response code sends the request and waits for the reply headers.
            connection.getResponseCode();
            long serverTime = connection.getDate();
            // getDate returns 0 when the reply has no Date header, and then nothing is stored, not
            // even the update time.
            if (serverTime > 0) {
                // The midpoint of send and receive stands for the moment the server stamped its
                // Date: sent at 1000 ms and answered at 1200 ms gives 1100, and a server time of
                // 5000 stores a gap of 3900.
                long deviceTime = (requestedAt + System.currentTimeMillis()) / 2;
                AppPrefs.setNtpGap(context, serverTime - deviceTime);
                AppPrefs.setLatestNtpUpdateTime(context, System.currentTimeMillis());
            }
        } catch (Exception e) {
            HavanaLog.logErrorWithThrowable("AdInfoFetchTask server time", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
