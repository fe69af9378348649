/*
 * Runs the app's startup and sign-in sequence before handing off to the tutorial or home screen.
 * onCreate starts analytics and calls loadSettings, which uses a Handler to check every
 * retryDelayMs whether the advertising id has been read; checkTimeAndProceed then checks the
 * device's automatic time settings, starts two background HTML downloads and calls startAuthFlow.
 * startAuthFlow picks LOGIN or SIGNUP by whether a stored email and password exist, keeps that
 * choice in pendingAction and sends a nonce request; onResponse routes each reply by its request
 * class, either to token decryption and a login request or to a join request and the sign-up
 * screen. A successful login sets the volatile ready flag, which a Timer task started in onResume
 * polls so that the next screen is opened on the UI thread. The processing flag keeps a second
 * flow from starting while one is in flight.
 */
package net.dalnebex.havana.ui.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.core.android.common.util.DialogUtils;
import com.core.android.common.util.HavanaLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.keystore.crypto.TokenCipher;
import com.keystore.crypto.error.PlayServicesConnectionException;
import com.keystore.crypto.error.PlayServicesUnavailableException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.setting.SettingsAgreementActivity;
import net.dalnebex.havana.ui.setting.SettingsPrivacyActivity;
import net.dalnebex.havana.ui.setting.SettingsTutorialActivity;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.api.ApiCallback;
import net.dalnebex.havanacore.api.ApiClient;
import net.dalnebex.havanacore.api.request.ApiRequest;
import net.dalnebex.havanacore.api.request.auth.JoinRequest;
import net.dalnebex.havanacore.api.request.auth.LoginRequest;
import net.dalnebex.havanacore.api.request.auth.NonceRequest;
import net.dalnebex.havanacore.api.response.BaseResponse;
import net.dalnebex.havanacore.auth.JoinResponse;
import net.dalnebex.havanacore.auth.LoginResponse;
import net.dalnebex.havanacore.auth.NonceResponse;
import net.dalnebex.havanacore.device.DeviceInfoCollector;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

/**
 * Serves as the ApiCallback for all three requests it sends, so replies to the nonce, join and
 * login requests arrive in the same callback methods and are told apart only by the request's
 * class.
 */
public class MainActivity2 extends BaseActivity implements ApiCallback {

    /**
     * Delay in milliseconds before each advertising id check. With maxRetries at 30, loadSettings
     * schedules at most 30 checks, so it waits about 30 × 100 = 3000 ms plus scheduling time
     * before showing the load error.
     */
    private int retryDelayMs = 100;
    /**
     * Upper bound on scheduled advertising id checks; compared against retryCount at the top of
     * loadSettings.
     */
    private int maxRetries = 30;

    /**
     * Spinner shown while work is pending; every failure path hides it before showing a dialog.
     */
    private ProgressBar loadingSpinner;

    /**
     * Created anew in each onResume and cancelled in onPause or by the poll task once ready is
     * set. A cancelled Timer cannot schedule again, so it is never reused.
     */
    private Timer pollTimer;
    /**
     * Rebuilt by createPollTask before each schedule, because a TimerTask that has already been
     * scheduled cannot be scheduled a second time.
     */
    private TimerTask pollTask;

    // state machine flags
    private int retryCount = 0;
    /**
     * True from the moment startAuthFlow begins until a reply ends the flow; startAuthFlow checks
     * it so that a second Retry cannot start a parallel flow.
     */
    private boolean processing = false;
    /**
     * Written in onResponse and read on the Timer's own thread; volatile makes the write visible
     * to that thread without locking.
     */
    private volatile boolean ready = false;
    /**
     * Carries the choice made in startAuthFlow across the asynchronous nonce request. onResponse
     * resets it to NONE as soon as it acts on it.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * What to do once the nonce reply succeeds: send a login, send a join, or nothing.
     */
    private enum PendingAction {
        NONE,
        LOGIN,
        SIGNUP,
    }

    /**
     * Entry point. No auth step runs here directly; everything after the advertising id check is
     * driven from loadSettings' callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
        // MULTIPLY with 0x80FFFFFF leaves the colour channels unchanged and scales alpha by
        // 0x80/0xFF, about 0.5, so the spinner draws at roughly half opacity.
        loadingSpinner.getIndeterminateDrawable().setColorFilter(0x80FFFFFF, PorterDuff.Mode.MULTIPLY);
        loadingSpinner.setVisibility(View.VISIBLE);

        // The sender id must be set before startTracking so that the tracking session starts with
        // it.
        AppsFlyerLib.getInstance().setGCMProjectNumber(getString(R.string.google_gcm_sender_id));
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), this.getString(R.string.appsflyer_dev_key));

        // Starts the advertising id polling chain; the first check runs retryDelayMs later.
        loadSettings();
    }


    @Override
    protected void onDestroy() {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onDestroy");
        super.onDestroy();
    }

    /**
     * Stops the poll while the activity is in the background. If ready becomes true while paused,
     * the new task created in the next onResume sees it within its first 100 ms tick.
     */
    @Override
    protected void onPause() {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onPause");
        super.onPause();
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * Each resume builds a fresh task and Timer, because neither can be rescheduled after being
     * cancelled in onPause.
     */
    @Override
    protected void onResume() {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onResume");
        super.onResume();

        // Records an app activation event with the Facebook analytics SDK on each resume.
        AppEventsLogger.activateApp(this);

        createPollTask();

        pollTimer = new Timer();
        // First tick after 100 ms, then every 100 ms until the task cancels the Timer or onPause
        // does.
        pollTimer.schedule(pollTask, 100, 100);
    }

    @Override
    protected void onStop() {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onStop");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onWindowFocusChanged = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Handles the result of the sign-up screen opened by openSignUpScreen. With RESULT_OK it reads
     * data.getAction(), so an OK result is expected to carry an Intent with an action set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onActivityResult : requestCode=" +
            requestCode + ", resultCode=" + resultCode + ", data=" + data);
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code openSignUpScreen uses; any other code closes this activity.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // The action "LOGINED" means sign-up ended in a logged-in state, so the next
                // screen opens directly without a login request from here.
                if (data.getAction().equals("LOGINED")) {
                    openNextScreen();
                } else {
                    DialogUtils.showConfirmDialog(
                        MainActivity2.this,
                        "Login Fail",
                        "Failed to login. Please try again",
                        "Retry",
                        "Ok",
                        new MainActivity2.RetryDialogListener());
                }
            } else {
                // A cancelled or failed sign-up closes the activity instead of retrying.
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Shared by every failure dialog in this class. Retry goes back to startAuthFlow, which starts
     * again at the nonce request rather than at the advertising id check; the other two buttons
     * close the activity.
     */
    private class RetryDialogListener implements DialogUtils.DialogCallback {
        @Override
        public void onNegative() {
            MainActivity2.this.finish();
        }

        @Override
        public void onPositive() {
            // Runs only when processing has already been cleared by the failure path that showed
            // the dialog; otherwise startAuthFlow shows the already-processing alert.
            MainActivity2.this.startAuthFlow();
        }

        @Override
        public void onOk() {
            MainActivity2.this.finish();
        }
    }

    /**
     * Decrypts the stored Base64 token on a background thread with TokenCipher, then sends a login
     * request from onPostExecute on the UI thread carrying both the stored and the decrypted
     * token.
     */
    private void loginWithToken(final String token) {
        new AsyncTask<String, Void, String>() {
            // store token so post execute can send it to server
            private String token = "";
            // Set only when one of the two catch blocks runs; it is the message the failure dialog
            // in onPostExecute shows.
            private String errorMessage = "";

            @Override
            protected String doInBackground(String... params) {
                // Keeps the stored form in the field so onPostExecute can send it alongside the
                // decrypted text.
                token = params[0];
                String decryptedToken = "";

                try {
                    // Base64.DEFAULT decoding of the stored string gives the cipher bytes that
                    // TokenCipher decrypts with the application context.
                    byte[] byteCipherText = Base64.decode(token, Base64.DEFAULT);
                    TokenCipher cryptLib = new TokenCipher();
                    decryptedToken = cryptLib.decrypt(MainActivity2.this.getApplicationContext(), byteCipherText);
                } catch (PlayServicesUnavailableException unavailable) {
                    HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " google play services not available on the device or is out of date", unavailable);
                    HavanaLog.logRootErrorWithThrowable("google play services not available on the device or is out of date", unavailable);
                    errorMessage = "Google Play Services not available on the device or is out of date. Please try again.";
                } catch (PlayServicesConnectionException conError) {
                    HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " fail to connect to google play services", conError);
                    HavanaLog.logRootErrorWithThrowable("fail to connect to google play services", conError);
                    errorMessage = "Failed to connect to Google Play Services. Please try again.";
                }

                // Stays "" when either exception is caught, which onPostExecute treats as failure.
                return decryptedToken;
            }

            @Override
            protected void onPostExecute(String decryptedToken) {
                // send decrypted token to server
                super.onPostExecute(decryptedToken);

                // Null or blank decrypted text is the single failure test; both catch paths end up
                // here because decryptedToken keeps its initial "".
                if (decryptedToken == null || decryptedToken.trim().equals("")) {
                    loadingSpinner.setVisibility(View.GONE);
                    // Cleared so the Retry button can start a new flow.
                    processing = false;

                    DialogUtils.showConfirmDialog(
                        MainActivity2.this,
                        "Login Fail",
                        errorMessage,
                        "Retry",
                        "Ok",
                        new MainActivity2.RetryDialogListener());
                } else {
                    // Credentials are read from UserPrefs at send time, so they reflect whatever
                    // the last join or login reply stored.
                    String id = UserPrefs.getInstance().getUserInfo().getEmail();
                    String password = UserPrefs.getInstance().getUserInfo().getPassword();
                    String name = UserPrefs.getInstance().getUserInfo().getName();
                    String referer = UserPrefs.getInstance().getUserInfo().getJoinPath();
                    sendLoginRequest(id,
                                password,
                                name,
                                referer,
                                "",
                                token,
                                decryptedToken);
                }
            }
        }.execute(token);
    }

    /**
     * Builds the poll task that onResume schedules; the task only acts once ready is true, which
     * onResponse sets after a successful login.
     */
    private void createPollTask() {
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread, so the next screen is opened
                // on the UI thread. Cancelling first stops a later tick from calling openNextScreen
                // a second time.
                if (ready) {
                    if (pollTimer != null) {
                        pollTimer.cancel();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openNextScreen();
                        }
                    });
                }
            }
        };
    }

    /**
     * Each call either gives up after maxRetries or schedules one advertising id check
     * retryDelayMs later; a check that finds no id yet calls loadSettings again, which forms the
     * polling loop. Example: on the first call retryCount is 0, a check is posted and the count
     * becomes 1; if the id is never read, the 30th check's call sees 30 >= 30 and shows the error.
     */
    private void loadSettings() {
        if (retryCount >= maxRetries) {
            // The message reports retryDelayMs and maxRetries, the configured values, not how many
            // checks ran.
            HavanaLog.logErrorMsg(MainActivity2.this.getClass().getSimpleName() + " fail to load setting : " + retryDelayMs + " / " + maxRetries);
            HavanaLog.logRootError("fail to load setting : " + retryDelayMs + " / " + maxRetries);
            loadingSpinner.setVisibility(View.GONE);

            // The only way out of this alert is OK, which closes the activity and ends the
            // process.
            DialogUtils.showAlertWithCallback(
                this,
                getString(R.string.load_setting_error),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositive() {}

                    @Override
                    public void onNegative() {}

                    @Override
                    public void onOk() {
                        finish();
                        // killProcess after finish ends the whole app process, not just this
                        // activity, so no other part of the app keeps running.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

            return;
        }

        // poll until the advertising id has been loaded

        Handler handler = new Handler();
        // The Handler is made on the thread that calls loadSettings; the first call comes from
        // onCreate and later ones from this runnable, so every check runs on the main thread and
        // may touch views.
        handler.postDelayed(new Runnable() {
            public void run() {
                boolean adidRefreshed = false;

                // Once an attempt has been made there are three outcomes: an error, limited ad
                // tracking, or a usable id. Only the last continues the startup.
                if (DeviceInfoCollector.getInstance().getDeviceInfo().isAdIdAttempted()) {
                    if (DeviceInfoCollector.getInstance().getDeviceInfo().getAdIdError() != null) {
                        HavanaLog.logErrorWithThrowable( MainActivity2.this.getClass().getSimpleName() + " adid exception", DeviceInfoCollector.getInstance().getDeviceInfo().getAdIdError());
                        HavanaLog.logRootErrorWithThrowable("adid exception", DeviceInfoCollector.getInstance().getDeviceInfo().getAdIdError());
                        loadingSpinner.setVisibility(View.GONE);
                        DialogUtils.showAlertWithCallback(
                            MainActivity2.this,
                            MainActivity2.this.getString(R.string.play_services_error_fmt),
                            new DialogUtils.DialogCallback() {
                                @Override
                                public void onPositive() {}

                                @Override
                                public void onNegative() {}

                                @Override
                                public void onOk() {
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });
                        return;
                    } else if (DeviceInfoCollector.getInstance().getDeviceInfo().isLimitAdTracking()) {
                        HavanaLog.logErrorMsg(MainActivity2.this.getClass().getSimpleName() + " adid tracking disabled");
                        HavanaLog.logRootError("adid tracking disabled");
                        loadingSpinner.setVisibility(View.GONE);
                        DialogUtils.showAlertWithCallback(
                            MainActivity2.this,
                            MainActivity2.this.getString(R.string.google_adid_not_exist_text),
                            new DialogUtils.DialogCallback() {
                                @Override
                                public void onPositive() {}

                                @Override
                                public void onNegative() {}

                                @Override
                                public void onOk() {
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });
                        return;
                    } else {
                        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " adid tracking enabled : " + DeviceInfoCollector.getInstance().getDeviceInfo().getAdId());
                        HavanaLog.logRootDebug("adid tracking enabled : " + DeviceInfoCollector.getInstance().getDeviceInfo().getAdId());
                        adidRefreshed = true;

                        // Stores the advertising id in AppPrefs so later code can read it without
                        // going through DeviceInfoCollector.
                        AppPrefs.setAdId(MainActivity2.this, DeviceInfoCollector.getInstance().getDeviceInfo().getAdId());
                    }
                } else {
                    HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " not yet get ad id");
                }

                // Both failure branches return early, so adidRefreshed is false only when no
                // attempt has been made yet, which means checking again.
                if (adidRefreshed == false) {
                    loadSettings();
                } else {
                    checkTimeAndProceed();
                }
            }
        }, retryDelayMs);
        // Incremented after posting but before the runnable runs, so the next loadSettings call
        // made from that runnable sees the updated count.
        retryCount++;
    }

    /**
     * Continues the startup once the advertising id is known. Both automatic time and automatic
     * time zone must be on; if either is off the app stops after the user confirms the alert.
     */
    private void checkTimeAndProceed() {
        // verify system time settings
        if (DeviceInfoCollector.getInstance().getDeviceInfo().isAutoTime() == false ||
            DeviceInfoCollector.getInstance().getDeviceInfo().isAutoTimeZone() == false) {

            loadingSpinner.setVisibility(View.GONE);
            DialogUtils.showAlertWithCallback(
                MainActivity2.this,
                getString(R.string.time_set_error),
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositive() {}

                    @Override
                    public void onNegative() {}

                    @Override
                    public void onOk() {
                        MainActivity2.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            return;
        }

        // load term and condition content
        loadAgreement();

        // load privacy policy content
        loadPrivacy();

        // torvozo tracking for referer 3003
        if(AdPreferences.getReferer(this).contentEquals("3003"))
        {
            // Only for the referer value "3003" this creates a tracker object with the app id from
            // resources; the instance is not kept in any field.
            new com.torvozo.apptracking.AppTracker(this,getString(R.string.torvozo_app_id));
        }

        // referer not yet sent
        if(!AdPreferences.isRefererSent(this))
        {
            // Fallbacks keep both labels non-empty. Example: referer "" and recommend code null
            // send the event with labels "organic" and "none" and value 1.
            String refer=AdPreferences.getReferer(this);
            if(refer==null||refer.length()==0)
            {
                refer="organic";
            }
            String rc=AdPreferences.getRecommendCd(this);
            if(rc==null||rc.length()==0)
            {
                rc="none";
            }
            AnalyticsTracker tracker=AnalyticsTracker.getInstance();
            tracker.sendEvent(this, "REFERER", refer, rc, 1L);
            AdPreferences.setRefererSent(this, true);
        }

        // connected to test server
        if (AdPreferences.isTestVersion(this)) {
            // Shown near the top of the screen with a 30-pixel vertical offset, so the test server
            // connection is visible during startup.
            Toast toast = Toast.makeText(this, "connected to test server", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 30);
            toast.show();
        }

        // Clears the stored video-ad-running flag before authentication starts.
        AdPreferences.setAdVideoPlayActivityRunning(this, false);

        // Starts authentication before the notification cleanup below; the request is
        // asynchronous, so the cleanup is not delayed by it.
        startAuthFlow();

        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes any notification this app posted with id -4095.
        notificationManager.cancel(-4095);
    }

    /**
     * Starts one authentication attempt. With a stored email and password it marks a LOGIN,
     * otherwise a SIGNUP; either way the first step is the same nonce request keyed by the hashed
     * advertising id. Both getEmail and getPassword must return non-null values, since their
     * length is read.
     */
    private void startAuthFlow() {
        loadingSpinner.setVisibility(View.VISIBLE);

        // These two stored values decide the path: both non-empty means a LOGIN.
        String id = UserPrefs.getInstance().getUserInfo().getEmail();
        String password = UserPrefs.getInstance().getUserInfo().getPassword();

        // is user registered before ?
        if (id.length() > 0 && password.length() > 0) {

            // Refuses to start while another flow is in flight; the spinner made visible above
            // stays shown in that case.
            if (this.processing) {
                DialogUtils.showAlert(this, getString(R.string.already_processing));
                return;
            }

            // flags
            this.processing = true;
            this.pendingAction = PendingAction.LOGIN;
        } else {

            if (this.processing) {
                DialogUtils.showAlert(this, getString(R.string.already_processing));
                return;
            }

            // flags
            this.processing = true;
            this.pendingAction = PendingAction.SIGNUP;
        }

        // The hashed advertising id identifies the device to the nonce request for both paths.
        String udid = DeviceInfoCollector.getInstance().getDeviceInfo().getHashedAdId();
        sendVerifyRequest(udid);
    }

    /**
     * Downloads the terms HTML in the background, stores it in ServerPrefs and hands it to
     * SettingsAgreementActivity.
     */
    private void loadAgreement() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                StringBuffer html = new StringBuffer();
                HttpURLConnection conn = null;

                try {
                    URL url = new URL(AppPrefs.getTermUrl());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");

                    InputStream is = conn.getInputStream();

                    // readLine drops line terminators and nothing is re-added, so the stored HTML
                    // is all the lines joined without line breaks.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        html.append(inputLine);
                    }

                    // Written only after the whole body has been read; on any exception
                    // ServerPrefs keeps whatever it held before.
                    ServerPrefs.getInstance().setTermAndCondition(
                        MainActivity2.this,
                        html.toString());

                    SettingsAgreementActivity.setHtmlContent(html.toString());
                    HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " success to load agreement content");
                } catch (Exception ex) {
                    HavanaLog.logErrorMsg(MainActivity2.this.getClass().getSimpleName() + " fail to load agreement content : " + ex.toString());
                } finally {
                    // closes the stream and frees the socket, on success and on error
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Same pattern as loadAgreement for the privacy policy: background GET, full body joined
     * without line breaks, stored in ServerPrefs and handed to SettingsPrivacyActivity.
     */
    private void loadPrivacy() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                StringBuffer html = new StringBuffer();
                HttpURLConnection conn = null;

                try {
                    URL url = new URL(AppPrefs.getPrivacyUrl());
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("GET");

                    InputStream is = conn.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        html.append(inputLine);
                    }

                    // As in loadAgreement, the stored copy changes only when the whole body was
                    // read.
                    ServerPrefs.getInstance().setPrivatePolicy(
                        MainActivity2.this,
                        html.toString());


                    SettingsPrivacyActivity.setPrivacyHtml(html.toString());

                    HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " success to load privacy content");
                } catch (Exception ex) {
                    HavanaLog.logErrorMsg(MainActivity2.this.getClass().getSimpleName() + " fail to load privacy content : " + ex.toString());
                } finally {
                    // closes the stream and frees the socket, on success and on error
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Sends the first step of both the login and sign-up flows; its reply comes back through
     * onResponse as a NonceRequest.
     */
    public void sendVerifyRequest(String udid) {
        NonceRequest req = new NonceRequest();

        req.setMethod("POST");
        req.setUdid(udid);

        // The UTC timestamp goes into the request's type field and is also part of the hashed
        // string below.
        String timestamp = HavanaUtils.getUtcTimestamp(this);
        req.setType(timestamp);

        // The hash is the SHA-256 hex of the request's created time followed by the timestamp; for
        // example, a created time "A" and timestamp "B" hash the string "AB".
        String originalString = req.getCreatedTime() + req.getType();
        String sha256hex = HavanaUtils.sha256Hex(originalString);
        req.setHash(sha256hex);
        req.setBaseUrl("12345");

        // A new ApiClient is used for each request; its full URL is the API base URL followed by
        // the request's own path, and requests are signed.
        ApiClient client = new ApiClient();
        client.setListener(MainActivity2.this);
        client.setBaseUrl(AppPrefs.apiBaseUrl + req.getPath());
        client.setSignRequests(true);
        client.send(req);

        HavanaLog.logRootInfo("[" + req.getCreatedTime() + "] req : api " + req.getCode());
    }

    /**
     * Builds a login request from the caller's credentials plus a snapshot of device and SIM
     * details taken from DeviceInfoCollector at call time. Called only from loginWithToken, after
     * the nonce reply and the token decryption.
     */
    public void sendLoginRequest(
        String id,
        String password,
        String name,
        String referer,
        String facebookId,
        String token,
        String jws) {

        LoginRequest req = new LoginRequest();

        // http request properties
        req.setMethod("POST");

        req.setPlatformCode("2");

        // user information
        req.setUserId(id);
        req.setPassword(password);
        req.setName(name);
        req.setJoinPath(referer);

        req.setImei(DeviceInfoCollector.getInstance().getDeviceInfo().getDeviceId());

        req.setImsi(DeviceInfoCollector.getInstance().getDeviceInfo().getSubscriberId());
        req.setSimSerialNumber(DeviceInfoCollector.getInstance().getDeviceInfo().getSimSerialNumber());
        req.setMsisdn(DeviceInfoCollector.getInstance().getDeviceInfo().getLine1Number());
        req.setNetworkOperator(DeviceInfoCollector.getInstance().getDeviceInfo().getNetworkOperator());
        req.setNetworkOperatorName(DeviceInfoCollector.getInstance().getDeviceInfo().getNetworkOperatorName());
        req.setSimOperator(DeviceInfoCollector.getInstance().getDeviceInfo().getSimOperator());
        req.setSimCountryIso(DeviceInfoCollector.getInstance().getDeviceInfo().getSimCountryIso());
        req.setDeviceModel(DeviceInfoCollector.getInstance().getDeviceInfo().getModel());
        req.setManufacturer(DeviceInfoCollector.getInstance().getDeviceInfo().getManufacturer());
        req.setOsVersion(DeviceInfoCollector.getInstance().getDeviceInfo().getRelease());
        req.setSdkVersion(DeviceInfoCollector.getInstance().getDeviceInfo().getSdkVersion());
        req.setLanguage(DeviceInfoCollector.getInstance().getDeviceInfo().getLanguage());
        req.setCountry(DeviceInfoCollector.getInstance().getDeviceInfo().getCountry());
        req.setAndroidId(DeviceInfoCollector.getInstance().getDeviceInfo().getAndroidId());
        // The boolean becomes "true" or "false" through string concatenation.
        req.setUseLimitAdIdTracking(DeviceInfoCollector.getInstance().getDeviceInfo().isLimitAdTracking()+"");
        req.setAdid(DeviceInfoCollector.getInstance().getDeviceInfo().getAdId());
        // The hashed advertising id here matches the one sent with the nonce request for this
        // flow.
        req.setUdid(DeviceInfoCollector.getInstance().getDeviceInfo().getHashedAdId());
        req.setMacAddress(DeviceInfoCollector.getInstance().getDeviceInfo().getMacAddress());
        req.setAppVersionName(DeviceInfoCollector.getInstance().getDeviceInfo().getAppVersionName());
        req.setScreenResolution(DeviceInfoCollector.getInstance().getDeviceInfo().getScreenResolution());
        req.setTimeZone(DeviceInfoCollector.getInstance().getDeviceInfo().getTimeZone());

        req.setBaseUrl(facebookId);

        // token carries the Base64 token as stored, passed in from loginWithToken, and
        // jws carries the decrypted text.
        req.setToken(token);
        req.setJws(jws);

        // Same timestamp and hash scheme as sendVerifyRequest, computed fresh for this request.
        String timestamp = HavanaUtils.getUtcTimestamp(this);
        req.setType(timestamp);

        String originalString = req.getCreatedTime() + req.getType();
        String sha256hex = HavanaUtils.sha256Hex(originalString);
        req.setHash(sha256hex);

        // Replies arrive in onResponse through the LoginRequest branch.
        ApiClient client = new ApiClient();
        client.setListener(MainActivity2.this);
        client.setBaseUrl(AppPrefs.apiBaseUrl + req.getPath());
        client.setSignRequests(true);
        client.send(req);

        HavanaLog.logRootInfo("[" + req.getCreatedTime() + "] req : api " + req.getCode());
    }

    /**
     * Sends the join request used on the SIGNUP path; its reply comes back through onResponse as a
     * JoinRequest.
     */
    public void sendSignupRequest(String udid) {

        JoinRequest req = new JoinRequest();

        // http request properties
        req.setMethod("POST");

        // The hashed advertising id passed in from onResponse serves as the device id.
        req.setDeviceId(udid);

        String timestamp = HavanaUtils.getUtcTimestamp(this);
        req.setType(timestamp);

        String originalString = req.getCreatedTime() + req.getType();
        String sha256hex = HavanaUtils.sha256Hex(originalString);
        req.setHash(sha256hex);

        // Reads the nonce that onResponse saved to UserPrefs just before calling this method, so
        // it is the value from the latest nonce reply.
        req.setBaseUrl(UserPrefs.getInstance().getUserInfo().getNonce());

        ApiClient client = new ApiClient();
        client.setListener(MainActivity2.this);
        client.setBaseUrl(AppPrefs.apiBaseUrl + req.getPath());
        client.setSignRequests(true);
        client.send(req);

        HavanaLog.logRootInfo("[" + req.getCreatedTime() + "] req : api " + req.getCode());
    }

    /**
     * Dispatches each successful HTTP reply by request class. A nonce reply moves the flow forward
     * according to pendingAction, a join reply stores the new account and opens the sign-up
     * screen, and a login reply stores the profile and sets ready.
     */
    @Override
    public void onResponse(ApiRequest request, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onRequestResultSuccess : apiId=" + request.getCode() +
            ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText);

        // nonce request result
        if (request instanceof NonceRequest) {
            try {
                // parse json response
                NonceResponse res = new Gson().fromJson(httpResponseText, NonceResponse.class);

                HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode + " / " + res.getResultCode());

                // Result code 0 is success; any other value ends the flow with the server's
                // message in a Retry dialog.
                if (res.getResultCode() == 0) {
                    // save new nonce to prefs
                    UserPrefs.getInstance().setNonce(this, res.getNonce());

                    // The LOGIN path reads the nonce just saved back from UserPrefs and passes it
                    // as the token to decrypt.
                    if (this.pendingAction == PendingAction.LOGIN) {
                        this.pendingAction = PendingAction.NONE;

                        String encryptedToken = UserPrefs.getInstance().getUserInfo().getNonce();
                        loginWithToken(encryptedToken);
                    } else if (pendingAction == PendingAction.SIGNUP) {
                        // Stays true through the join request so that a Retry during it is
                        // refused.
                        this.processing = true;
                        this.pendingAction = PendingAction.NONE;

                        String udid = DeviceInfoCollector.getInstance().getDeviceInfo().getHashedAdId();
                        sendSignupRequest(udid);
                    }
                } else {
                    // Cleared before the dialog so Retry can start a new flow.
                    hideLoading();
                    this.processing = false;
                    loadingSpinner.setVisibility(View.GONE);

                    DialogUtils.showConfirmDialog(
                        MainActivity2.this,
                        "Login Fail",
                        res.getMessage(),
                        "Retry",
                        "Ok",
                        new MainActivity2.RetryDialogListener());
                }
            } catch (JsonSyntaxException ex) {
                HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", ex);
                HavanaLog.logRootError("[" + request.getCreatedTime() + "] err : JsonSyntaxException / " + ex.getMessage());
                hideLoading();
                this.processing = false;
                loadingSpinner.setVisibility(View.GONE);
                DialogUtils.showConfirmDialog(
                    MainActivity2.this,
                    "Login Fail",
                    getString(R.string.response_json_error),
                    "Retry",
                    "Ok",
                    new MainActivity2.RetryDialogListener());
            }
        } else if (request instanceof JoinRequest) {
            // The join reply is parsed as LoginResponse, and the login reply further down as
            // JoinResponse.
            try {
                // parse json response
                LoginResponse joinResult = new Gson().fromJson(httpResponseText, LoginResponse.class);

                HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode + " / " + joinResult.getResultCode());

                // On success the new account's credentials and encrypted token are stored, and the
                // next startAuthFlow will find them and take the LOGIN path.
                if (joinResult.getResultCode() == 0) {
                    // save user info to prefs
                    UserPrefs.getInstance().setUserCd(this, joinResult.getUserCd());
                    UserPrefs.getInstance().setEmail(this, joinResult.getEmail());
                    UserPrefs.getInstance().setPassword(this, joinResult.getPassword());
                    UserPrefs.getInstance().setJoinPath(this, joinResult.getJoinPath());
                    UserPrefs.getInstance().setName(this, joinResult.getName());
                    UserPrefs.getInstance().setNonce(this, joinResult.getEncryptedToken());

                    hideLoading();
                    this.processing = false;
                    loadingSpinner.setVisibility(View.GONE);
                    // Both result codes open the sign-up screen; they differ only in whether user
                    // data was stored, and onActivityResult decides what follows.
                    openSignUpScreen();
                } else {
                    hideLoading();
                    this.processing = false;
                    loadingSpinner.setVisibility(View.GONE);
                    openSignUpScreen();
                }
            } catch (JsonSyntaxException ex) {
                HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", ex);
                HavanaLog.logRootError("[" + request.getCreatedTime() + "] err : JsonSyntaxException / " + ex.getMessage());
                hideLoading();
                this.processing = false;
                loadingSpinner.setVisibility(View.GONE);
                DialogUtils.showConfirmDialog(
                    MainActivity2.this,
                    "Login Fail",
                    getString(R.string.response_json_error),
                    "Retry",
                    "Ok",
                    new MainActivity2.RetryDialogListener());
            }
        } else if (request instanceof LoginRequest) {
            try {
                // parse json response
                JoinResponse loginResult = new Gson().fromJson(httpResponseText, JoinResponse.class);

                HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode + " / " + loginResult.getResultCode());

                // On success the profile and attendance data go to AppPrefs and the credentials to
                // UserPrefs before ready is set.
                if (loginResult.getResultCode() == 0) {
                    // save to shared preference
                    AppPrefs.setJoinPath(MainActivity2.this, loginResult.getJoinPath());
                    AppPrefs.setUserCd(MainActivity2.this, loginResult.getUserCd());
                    AppPrefs.setName(MainActivity2.this, loginResult.getName());
                    AppPrefs.setAttendancePeriod(MainActivity2.this, loginResult.getAttendancePeriod());
                    AppPrefs.setAttendanceIndex(MainActivity2.this, loginResult.getAttendanceIndex());
                    AppPrefs.setAttendanceGivedPoints(MainActivity2.this, loginResult.getAttendanceGivedPoints());
                    AppPrefs.setAttendancePoint(MainActivity2.this, loginResult.getAttendancePoint());
                    AppPrefs.setAttendanceContexts(MainActivity2.this, loginResult.getAttendanceContexts());
                    AppPrefs.setAttendanceDescription(MainActivity2.this, loginResult.getAttendanceDescription());

                    UserPrefs.getInstance().setUserCd(this, loginResult.getUserCd());
                    UserPrefs.getInstance().setPassword(this, loginResult.getPassword());
                    // The email is taken from the request that was sent, not from the reply.
                    UserPrefs.getInstance().setEmail(
                        this,
                        ((LoginRequest) request).getUserId());

                    UserPrefs.getInstance().setJoinPath(this, loginResult.getJoinPath());

                    UserPrefs.getInstance().setName(this, loginResult.getName());
                    // Stores the new encrypted token, which the next LOGIN path decrypts through
                    // loginWithToken.
                    UserPrefs.getInstance().setNonce(this, loginResult.getEncryptedToken());

                    hideLoading();

                    this.processing = false;
                    // The spinner is left visible here; the poll task sees this flag within about
                    // 100 ms, opens the next screen and finishes this activity.
                    this.ready = true;
                } else {
                    hideLoading();
                    this.processing = false;
                    loadingSpinner.setVisibility(View.GONE);
                    // Stored user data is cleared on a failed login; Retry then reads email and
                    // password again from the cleared prefs, and if they are empty it takes the
                    // SIGNUP path.
                    UserPrefs.getInstance().clear(this);

                    DialogUtils.showConfirmDialog(
                        MainActivity2.this,
                        "Login Fail",
                        loginResult.getMessage(),
                        "Retry",
                        "Ok",
                        new MainActivity2.RetryDialogListener());
                }
            } catch (JsonSyntaxException ex) {
                HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", ex);
                HavanaLog.logRootError("[" + request.getCreatedTime() + "] err : JsonSyntaxException / " + ex.getMessage());
                hideLoading();
                this.processing = false;
                loadingSpinner.setVisibility(View.GONE);
                DialogUtils.showConfirmDialog(
                    MainActivity2.this,
                    "Login Fail",
                    getString(R.string.response_json_error),
                    "Retry",
                    "Ok",
                    new MainActivity2.RetryDialogListener());
            }
        }
    }

    /**
     * A non-success HTTP status ends the flow after the base handling; the message gives the
     * request code and status, for example "(code, 500)".
     */
    @Override
    public void onStatusResponse(ApiRequest request, int httpResponseCode, String httpResponseText, String errorMessage) {
        HavanaLog.logErrorMsg(MainActivity2.this.getClass().getSimpleName() + " onRequestResultError : apiId=" + request.getCode() +
            ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText + ", errorMessage="+errorMessage);
        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode);
        super.onStatusResponse(request, httpResponseCode, httpResponseText, errorMessage);

        this.processing = false;
        loadingSpinner.setVisibility(View.GONE);

        DialogUtils.showConfirmDialog(
            MainActivity2.this,
            "Login Fail",
            getString(R.string.lock_activity_default_error_popup) + " (" + request.getCode() + ", " + httpResponseCode + ")",
            "Retry",
            "Ok",
            new MainActivity2.RetryDialogListener());
    }

    /**
     * Transport failures end the flow the same way, with a network error message and a Retry
     * option.
     */
    @Override
    public void onNetworkError(ApiRequest request, int httpResponseCode, String httpResponseText, String errorType, String errorMessage) {
        HavanaLog.logErrorMsg(MainActivity2.this.getClass().getSimpleName() + " onRequestError : apiId=" + request.getCode() +
            ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText + ", errorMessage="+errorMessage);
        HavanaLog.logRootError("[" + request.getCreatedTime() + "] err : " + errorType + " / " + errorMessage);
        super.onNetworkError(request, httpResponseCode, httpResponseText, errorType, errorMessage);

        this.processing = false;
        loadingSpinner.setVisibility(View.GONE);

        DialogUtils.showConfirmDialog(
            MainActivity2.this,
            "Login Fail",
            getString(R.string.network_error),
            "Retry",
            "Ok",
            new MainActivity2.RetryDialogListener());
    }

    /**
     * A reply that could not be parsed before reaching onResponse ends the flow with the JSON
     * error message.
     */
    @Override
    public void onParseError(ApiRequest request, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onRequestResultFailure : apiId=" + request.getCode() +
            ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText);
        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode);
        super.onParseError(request, httpResponseCode, httpResponseText);

        this.processing = false;
        loadingSpinner.setVisibility(View.GONE);

        DialogUtils.showConfirmDialog(
            MainActivity2.this,
            "Login Fail",
            getString(R.string.response_json_error),
            "Retry",
            "Ok",
            new MainActivity2.RetryDialogListener());
    }

    /**
     * Shows the reply's message instead of a Retry dialog, so no new flow starts from here.
     */
    @Override
    public void onSessionError(ApiRequest request, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onRequestResultServerUpdate : apiId=" + request.getCode() +
            ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText);
        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode + " / -8888");
        super.onSessionError(request, httpResponseCode, httpResponseText);

        this.processing = false;
        loadingSpinner.setVisibility(View.GONE);

        // The message is parsed from the response body as a BaseResponse.
        HavanaUtils.showMessageDialog(this, new Gson().fromJson(httpResponseText, BaseResponse.class).getMessage());
    }

    /**
     * Ends the flow and shows the force-update dialog with false instead of a Retry dialog.
     */
    @Override
    public void onAccountError(ApiRequest request, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(MainActivity2.this.getClass().getSimpleName() + " onRequestResultClientUpdate : apiId=" + request.getCode() +
            ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText);
        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode + " / -9999");
        super.onAccountError(request, httpResponseCode, httpResponseText);

        this.processing = false;
        loadingSpinner.setVisibility(View.GONE);

        HavanaUtils.showForceUpdateDialog(this, false);
    }

    /**
     * The request code 200 is what onActivityResult checks to recognise this screen's result.
     */
    public void openSignUpScreen() {
        Intent intent = new Intent(this, SignUpActivity2.class);
        startActivityForResult(intent, 200);
    }

    /**
     * Leaves this activity for the tutorial or the home screen. Called from the poll task after a
     * login and from onActivityResult after sign-up.
     */
    public void openNextScreen() {
        // request ad list now
        LocalBroadcastManager.getInstance(MainActivity2.this).sendBroadcast(new Intent(AdpocketManagerService.requestAdItemAction));

        Intent intent = null;

        // With the tutorial flag set, the tutorial screen opens with the sign-up and MGM point
        // values from ServerPrefs; otherwise the home screen opens.
        if (UserPrefs.getInstance().getUserInfo().getShowTutorial() == true) {
            intent = new Intent(MainActivity2.this, SettingsTutorialActivity.class);
            intent.putExtra("CALL_BY_MAIN_ACTIVITY", true);
            intent.putExtra("SIGNUP_POINT", ServerPrefs.getInstance().getServerInfo().getSignupPoint());
            intent.putExtra("MGM_POINT", ServerPrefs.getInstance().getServerInfo().getMgmPoint());
        } else {
            intent = new Intent(MainActivity2.this, HomeActivity.class);
        }

        MainActivity2.this.startActivity(intent);
        // Finishing removes this activity from the back stack, so Back from the next screen does
        // not return here.
        MainActivity2.this.finish();
    }
}
