/*
 * Reports whether the device has an active, connected network. It returns false when the
 * connectivity service is missing or the lookup throws, and logs the cause through HavanaLog.
 */
package com.core.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            HavanaLog.logErrorMsg("ConnectivityManager Not Provieded");
            return false;
        }

        NetworkInfo activeNetworkInfo = null;
        try {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            // activeNetworkInfo stays null after the exception, so the method returns false.
            HavanaLog.logErrorMsg("Need android.permission.ACCESS_NETWORK_STATE Permission");
        }

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
