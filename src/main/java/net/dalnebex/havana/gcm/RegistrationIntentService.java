/*
 * Obtains the GCM token on the IntentService worker thread, stores it, reports it to the server
 * and subscribes it to the topic list. onHandleIntent runs these steps in order; if one throws,
 * the rest are skipped and the "sentTokenToServer" preference is set to false. In both outcomes a
 * local "registrationComplete" broadcast follows. The preference becomes true only later, from the
 * server request's success callback.
 */
package net.dalnebex.havana.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.core.android.common.util.HavanaLog;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.device.DeviceInfoCollector;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.request.RequestGcmRegistration;

/**
 * {@link IntentService} that obtains the GCM registration token and registers it.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * Each entry gets a "/topics/" prefix, so "global" subscribes the token to "/topics/global".
     */
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.google_gcm_sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            HavanaLog.logInfoTagged(TAG, "GCM Registration Token: " + token);
            // Stored in AppPrefs and the device info collector before the server call, so the
            // token is kept locally even if sending or subscribing fails.
            AppPrefs.setGcmRegId(this, token);
            DeviceInfoCollector.getInstance().storeGcmKey(this, token);
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

        } catch (Exception e) {
            HavanaLog.logErrorWithThrowable("Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent after the try block, so listeners hear it on success and on failure alike.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the GCM registration token to the server.
     */
    private void sendRegistrationToServer(String token) {
        // Builds a registration request with the token and the stored ad code as the device udid,
        // then sends it; the result arrives through the listener, possibly after onHandleIntent
        // has already returned.
        HavanaLog.logDebug("onRegistered. token : " + token);
        RequestGcmRegistration request = new RequestGcmRegistration();
        request.setGcmRegId(token);
        request.setDeviceUdid(AppPrefs.getAdCode(this));
        ApiRequester requester = new ApiRequester();
        requester.setListener(new ApiResponseListener() {
            @Override
            public void onSuccess(RequestBase requestCommand, String data) {
                HavanaLog.logDebugMsg("onRegistered. onCommandCompleted onRequestInfoSucess");
                // The only place the flag is set to true; the two failure callbacks only log and
                // leave it as it was.
                PreferenceManager.getDefaultSharedPreferences(RegistrationIntentService.this).edit().putBoolean("sentTokenToServer", true).apply();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                HavanaLog.logDebug("onRegistered. onCommandCompleted onRequestInfoFail getErrorCode = " + errorCode);
            }

            @Override
            public void onSpecialFailure(int errorCode, String errorMessage) {
                HavanaLog.logDebug("onRegistered. onCommandCompleted onNeedUpdate getErrorCode = " + errorCode);

            }
        });
        requester.setUrlAndPost(request.getUrl(), true);
        requester.send(request);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the topics constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        // An IOException from subscribe goes up to onHandleIntent, which logs it and sets the sent
        // flag to false.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    private static final String TAG = "RegIntentService";

}
