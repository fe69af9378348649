/*
 * Builds one LoginRequest from the given id and password plus values read from AppPrefs,
 * AdPreferences and HavanaUtils, then posts it through the supplied ApiRequester to the request's
 * own URL. Boolean settings are sent as the strings "y" or "n".
 */
package net.dalnebex.havana.ui.login;

import android.app.Activity;
import android.content.Context;

import com.core.android.common.util.HavanaLog;

import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.LoginRequest;

public class LoginRequestHelper {

    /**
     * The context is cast to Activity to read the version name, so callers must pass an Activity
     * or the cast throws ClassCastException.
     */
    public static void requestLogin(Context context, String loginId, String pass,
                                    boolean firstLogin, ApiRequester reqer) {
        LoginRequest r = new LoginRequest();
        r.setId(loginId);
        r.setPwd(pass);
        r.setAdid(AppPrefs.getAdId(context));
        r.setUdid(AppPrefs.getAdCode(context));
        r.setModel(AppPrefs.getModel());
        r.setOsVersion(AppPrefs.getOsVersion());
        r.setAppVersion(HavanaUtils.getVersionName((Activity)context));
        r.setOperator(AppPrefs.getCarrierName(context));
        r.setIcode(AppPrefs.getDeviceId(context));
        r.setMcode(AppPrefs.getMacAddress(context));
        r.setDeviceId(AppPrefs.getAndroidId(context));
        r.setPicture(AppPrefs.hasPicture(context) ? "y" : "n");
        r.setAdview(AdPreferences.isLockScreen(context) ? "y" : "n");
        r.setPush(AdPreferences.isNotification(context) ? "y" : "n");
        r.setVideo(AdPreferences.isLockScreenWhenWifi(context) ? "y" : "n");
        r.setVersionCode(AppPrefs.getVersionCode(context));

        r.setManufacturer(AppPrefs.getManufacturer());
        r.setFingerprint(AppPrefs.getFingerprint());
        r.setSerial(AppPrefs.getSerial());

        r.setGcmRegId(AppPrefs.getGcmRegId(context));

        // The extra field is set only on a first login and is otherwise left unset.
        if (firstLogin) {
            r.setExtra("ab");
        }

        // When the stored ad code is the "-" marker and the advertising id is non-empty, the
        // advertising id is saved as the ad code and read back into the request, so later logins
        // start from it. With no advertising id the udid is sent as "-".
        if ("-".equals(r.getUdid())) {
            if (r.getAdid() != null && !"".equals(r.getAdid())) {
                AppPrefs.setAdCode(r.getAdid());
                r.setUdid(AppPrefs.getAdCode(context));
            }
            if ("-".equals(r.getUdid())) {
                // no further fallback when the udid is still unknown
            }
        }

        HavanaLog.logDebug("info.getUrl() = " + r.getUrl());
        reqer.setUrlAndPost(r.getUrl(), true);
        reqer.send(r);
    }

}
