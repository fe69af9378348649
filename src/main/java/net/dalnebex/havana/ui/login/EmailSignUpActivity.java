/*
 * The OK handler validates the fields and calls startSignUp, which marks the screen busy and hands
 * the stored nonce to attestNonce. attestNonce's AsyncTask attests off the main thread and,
 * depending on pendingAction, sends either the sign-up or the login request through an ApiClient
 * that reports back to this activity. onResponse stores a successful sign-up, sets pendingAction
 * to LOGIN and attests again, so the login always follows a stored sign-up; a successful login
 * stores the account and finishes. The busy flag spans the whole chain, and every failure path
 * clears it so the user can try again.
 */
package net.dalnebex.havana.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.attestation.client.AttestationClient;
import com.attestation.client.error.PlayServicesConnectionException;
import com.attestation.client.error.PlayServicesUnavailableException;
import com.core.android.common.util.DialogUtils;
import com.core.android.common.util.HavanaLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.analytics.AppsFlyerEvents;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.api.ApiClient;
import net.dalnebex.havanacore.api.request.ApiRequest;
import net.dalnebex.havanacore.api.request.auth.LoginRequest;
import net.dalnebex.havanacore.api.request.auth.SignupRequest;
import net.dalnebex.havanacore.api.response.BaseResponse;
import net.dalnebex.havanacore.api.response.user.auth.SignupResponse;
import net.dalnebex.havanacore.auth.JoinResponse;
import net.dalnebex.havanacore.device.DeviceInfo;
import net.dalnebex.havanacore.device.DeviceInfoCollector;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

/**
 * Sign-up with email and password, started for result 9003. The stored nonce is attested, the
 * account is signed up, then logged in the same way. Success returns RESULT_OK with action
 * "LOGINED" and the SIGNUP_POINT and MGM_POINT extras; Back returns RESULT_CANCELED.
 */
public class EmailSignUpActivity extends BaseActivity {

    private EditText emailField;
    private EditText passwordField;

    /**
     * These values are kept between the sign-up and login steps: the email as trimmed, the
     * password already hashed, and the two point values from the sign-up reply that go into the
     * result intent.
     */
    private String email;
    private String password;
    private String signupPoint;
    private String mgmPoint;

    /**
     * busy is true from the first tap until a final success or failure, and it blocks a second
     * sign-up while requests are in flight.
     */
    private boolean busy = false;

    private enum PendingAction {
        NONE,
        SIGNUP,
        LOGIN
    }

    /**
     * pendingAction tells the attestation callback which request to send next; it is reset to NONE
     * as soon as one request is sent.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_signup);

        ((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.email_signup_text));

        emailField = (EditText) findViewById(R.id.email_header);
        passwordField = (EditText) findViewById(R.id.password);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; spaces in the password count, so a password of only
                // spaces passes the empty check.
                String typedEmail = emailField.getText().toString().trim();
                String typedPassword = passwordField.getText().toString();
                if (typedEmail.length() <= 0) {
                    DialogUtils.showAlert(EmailSignUpActivity.this, getString(R.string.please_input_email_desc));
                } else if (typedPassword.length() <= 0) {
                    DialogUtils.showAlert(EmailSignUpActivity.this, getString(R.string.please_input_password_desc));
                } else {
                    email = typedEmail;
                    // The typed password is replaced here by its sha256Hex value, and only that
                    // value is sent and later stored.
                    password = HavanaUtils.sha256Hex(typedPassword);
                    startSignUp();
                }
            }
        });
    }

    public void startSignUp() {
        // A second tap while busy only shows the already-processing alert.
        if (busy == false) {
            busy = true;
            showLoading("");
            pendingAction = PendingAction.SIGNUP;
            // The nonce comes from the stored user info and must be Base64 text, because
            // attestNonce decodes it.
            attestNonce(UserPrefs.getInstance().getUserInfo().getNonce());
        } else {
            DialogUtils.showAlert(this, getString(R.string.already_processing));
        }
    }

    private void attestNonce(String encodedValue) {
        // Attestation runs in doInBackground off the main thread; onPostExecute runs back on the
        // main thread and may touch views and fields.
        new AsyncTask<String, Void, String>() {
            private String encodedToken = "";
            private String errorMessage = "";

            @Override
            protected String doInBackground(String... params) {
                // The encoded nonce is kept in the task so onPostExecute can pass it along with
                // the attestation result.
                encodedToken = params[0];
                String result = "";
                try {
                    // The nonce text is decoded back into bytes for the attestation client. Only
                    // the two Play services errors are caught; each sets the alert text and leaves
                    // result at its blank start value, which onPostExecute treats as a failure.
                    result = new AttestationClient().attest(getApplicationContext(), Base64.decode(encodedToken, Base64.DEFAULT));
                } catch (PlayServicesUnavailableException e) {
                    HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " google play services not available on the device or is out of date", e);
                    errorMessage = "Google Play Services not available on the device or is out of date. Please try again.";
                } catch (PlayServicesConnectionException e) {
                    HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " fail to connect to google play services", e);
                    errorMessage = "Fail to connect to Google Play Services. Please try again.";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null or blank result ends the chain: the loading view hides, busy clears, and
                // the message set in doInBackground is shown.
                if (result == null || result.trim().equals("")) {
                    hideLoading();
                    busy = false;
                    DialogUtils.showAlert(EmailSignUpActivity.this, errorMessage);
                } else if (pendingAction == PendingAction.SIGNUP) {
                    pendingAction = PendingAction.NONE;
                    sendSignUpRequest(email, password, encodedToken, result);
                } else if (pendingAction == PendingAction.LOGIN) {
                    pendingAction = PendingAction.NONE;
                    sendLoginRequest(email, password, encodedToken, result);
                }
            }
        }.execute(encodedValue);
    }

    /**
     * The baseUrl parameter receives the encoded nonce from attestNonce, and jws receives the
     * attestation result.
     */
    public void sendSignUpRequest(String userId, String password, String baseUrl, String jws) {
        DeviceInfo info = DeviceInfoCollector.getInstance().getDeviceInfo();
        SignupRequest request = new SignupRequest();
        request.setMethod("POST");

        request.setPlatformCode("2");
        request.setUserId(userId);
        request.setPassword(password);
        // The email doubles as the account name.
        request.setName(userId);
        request.setJoinPath("email");
        // The referrer and recommender code come from AdPreferences and are sent only with the
        // sign-up.
        request.setReferrerPath(AdPreferences.getReferer(this));
        request.setRecommenderCode(AdPreferences.getRecommendCd(this));

        request.setDeviceModel(info.getModel());
        request.setOsVersion(info.getRelease());
        request.setManufacturer(info.getManufacturer());
        request.setFingerprint(info.getFingerprint());
        request.setSerial(info.getSerial());
        request.setAndroidId(info.getAndroidId());
        request.setImei(info.getDeviceId());
        request.setImsi(info.getSubscriberId());
        request.setMcc(info.getSimMcc());
        request.setMnc(info.getSimMnc());
        request.setMsisdn(info.getLine1Number());
        request.setAppVersionName(info.getAppVersionName());
        request.setAppVersionCode(info.getVersionCode());
        request.setGuid(info.getGuid());
        request.setInstanceId(info.getInstanceId());
        // The limit-ad-tracking boolean is sent as the text true or false.
        request.setUseLimitAdIdTracking("" + info.isLimitAdTracking());
        request.setAdid(info.getAdId());
        request.setUdid(info.getHashedAdId());
        request.setGcmKey(info.getGcmKey());
        request.setFcmKey(info.getFcmKey());
        request.setCountry(info.getCountry());
        request.setLanguage(info.getLanguage());

        request.setBaseUrl(baseUrl);
        request.setJws(jws);

        // The UTC timestamp goes into type, and the hash joins the request's created time with
        // that timestamp, so setType must come before the hash line.
        request.setType(HavanaUtils.getUtcTimestamp(this));
        request.setHash(HavanaUtils.sha256Hex(request.getCreatedTime() + request.getType()));

        ApiClient apiClient = new ApiClient();
        apiClient.setListener(this);
        // The endpoint is the configured API base followed by this request's path, and signing is
        // turned on for the request.
        apiClient.setBaseUrl(AppPrefs.apiBaseUrl + request.getPath());
        apiClient.setSignRequests(true);
        apiClient.send(request);
        // The created time is logged as the request id, matching the requestId printed in
        // onResponse.
        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] req : api " + request.getCode());
    }

    /**
     * The login sends the same device fields as the sign-up. Here the nonce goes in as the token,
     * and the name and join path are read from the user info that the sign-up reply just stored.
     */
    public void sendLoginRequest(String userId, String password, String token, String jws) {
        DeviceInfo info = DeviceInfoCollector.getInstance().getDeviceInfo();
        LoginRequest request = new LoginRequest();
        request.setMethod("POST");

        request.setPlatformCode("2");
        request.setUserId(userId);
        request.setPassword(password);
        request.setName(UserPrefs.getInstance().getUserInfo().getName());
        request.setJoinPath(UserPrefs.getInstance().getUserInfo().getJoinPath());

        request.setDeviceModel(info.getModel());
        request.setOsVersion(info.getRelease());
        request.setManufacturer(info.getManufacturer());
        request.setFingerprint(info.getFingerprint());
        request.setSerial(info.getSerial());
        request.setAndroidId(info.getAndroidId());
        request.setImei(info.getDeviceId());
        request.setImsi(info.getSubscriberId());
        request.setMcc(info.getSimMcc());
        request.setMnc(info.getSimMnc());
        request.setMsisdn(info.getLine1Number());
        request.setAppVersionName(info.getAppVersionName());
        request.setAppVersionCode(info.getVersionCode());
        request.setGuid(info.getGuid());
        request.setInstanceId(info.getInstanceId());
        request.setUseLimitAdIdTracking("" + info.isLimitAdTracking());
        request.setAdid(info.getAdId());
        request.setUdid(info.getHashedAdId());
        request.setGcmKey(info.getGcmKey());
        request.setFcmKey(info.getFcmKey());
        request.setCountry(info.getCountry());
        request.setLanguage(info.getLanguage());

        request.setBaseUrl("");
        request.setToken(token);
        request.setJws(jws);

        request.setType(HavanaUtils.getUtcTimestamp(this));
        request.setHash(HavanaUtils.sha256Hex(request.getCreatedTime() + request.getType()));

        ApiClient apiClient = new ApiClient();
        apiClient.setListener(this);
        apiClient.setBaseUrl(AppPrefs.apiBaseUrl + request.getPath());
        apiClient.setSignRequests(true);
        apiClient.send(request);
        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] req : api " + request.getCode());
    }

    /**
     * Replies for both request kinds land here and are told apart by request class. Result code 0
     * means success; any other code shows the server's message and clears busy.
     */
    @Override
    public void onResponse(ApiRequest request, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onResponse : apiId=" + request.getCode()
                + ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode
                + ", httpResponseText=" + httpResponseText);

        try {
            if (request instanceof SignupRequest) {
                SignupResponse response = new Gson().fromJson(httpResponseText, SignupResponse.class);
                if (response.getResultCode() == 0) {
                    // The registration is tracked with AppsFlyer as an email sign-up before the
                    // account is stored.
                    AppsFlyerEvents.trackRegistration(this, "email", response.getEmail());

                    UserPrefs.getInstance().setUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().setEmail(this, response.getEmail());
                    // The stored password is the hashed value taken back from the request, not
                    // from the reply.
                    UserPrefs.getInstance().setPassword(this, ((SignupRequest) request).getPassword());
                    UserPrefs.getInstance().setJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().setName(this, response.getName());
                    UserPrefs.getInstance().setStatus(this, response.getStatus());
                    // A new account is flagged to see the tutorial.
                    UserPrefs.getInstance().setShowTutorial(this, true);
                    ServerPrefs.getInstance().setSignupPoint(this, response.getSignupPoint());
                    ServerPrefs.getInstance().setMgmPoint(this, response.getMgmPoint());
                    // The points are also held in fields, since the result intent is built only
                    // after the login reply and needs them.
                    signupPoint = response.getSignupPoint();
                    mgmPoint = response.getMgmPoint();

                    // a new account is logged in right away
                    pendingAction = PendingAction.LOGIN;
                    // A fresh attestation of the stored nonce is made for the login; busy stays
                    // true, so no tap can start another sign-up meanwhile.
                    attestNonce(UserPrefs.getInstance().getUserInfo().getNonce());
                } else {
                    hideLoading();
                    busy = false;
                    DialogUtils.showAlert(this, response.getMessage());
                }
            } else if (request instanceof LoginRequest) {
                JoinResponse response = new Gson().fromJson(httpResponseText, JoinResponse.class);
                if (response.getResultCode() == 0) {
                    // The email and hashed password go into the AppPrefs preferences file through
                    // commit, which writes synchronously before the activity finishes.
                    SharedPreferences.Editor editor = getSharedPreferences(AppPrefs.prefsName, MODE_PRIVATE).edit();
                    editor.putString("EMAIL", response.getEmail());
                    editor.putString("PASSWORD", ((LoginRequest) request).getPassword());
                    editor.commit();

                    // The account fields are written to both AppPrefs and UserPrefs, so code
                    // reading either one sees the new login.
                    AppPrefs.setJoinPath(this, response.getJoinPath());
                    AppPrefs.setUserCd(this, response.getUserCd());
                    AppPrefs.setName(this, response.getName());

                    UserPrefs.getInstance().setUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().setEmail(this, response.getEmail());
                    UserPrefs.getInstance().setPassword(this, ((LoginRequest) request).getPassword());
                    UserPrefs.getInstance().setJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().setName(this, response.getName());
                    UserPrefs.getInstance().setStatus(this, response.getStatus());

                    hideLoading();
                    busy = false;
                    Intent intent = new Intent();
                    // The caller recognises success by the LOGINED action and reads both point
                    // strings from the extras.
                    intent.setAction("LOGINED");
                    intent.putExtra("SIGNUP_POINT", signupPoint);
                    intent.putExtra("MGM_POINT", mgmPoint);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    hideLoading();
                    busy = false;
                    DialogUtils.showAlert(this, response.getMessage());
                }
            }
        } catch (JsonSyntaxException e) {
            // A malformed body for either request ends the chain with the JSON error alert.
            HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
            hideLoading();
            busy = false;
            DialogUtils.showAlert(this, getString(R.string.response_json_error));
        }
    }

    /**
     * Each error callback first calls the BaseActivity handler, then clears busy so that the OK
     * button works again.
     */
    @Override
    public void onStatusResponse(ApiRequest request, int httpResponseCode, String httpResponseText, String message) {
        super.onStatusResponse(request, httpResponseCode, httpResponseText, message);
        busy = false;
        // The alert appends the request's API code and the HTTP status in brackets.
        DialogUtils.showAlert(this, getString(R.string.lock_activity_default_error_popup) + " (" + request.getCode() + ", " + httpResponseCode + ")");
    }

    @Override
    public void onNetworkError(ApiRequest request, int httpResponseCode, String httpResponseText, String message, String detail) {
        super.onNetworkError(request, httpResponseCode, httpResponseText, message, detail);
        busy = false;
        DialogUtils.showAlert(this, getString(R.string.network_error));
    }

    @Override
    public void onParseError(ApiRequest request, int httpResponseCode, String httpResponseText) {
        super.onParseError(request, httpResponseCode, httpResponseText);
        busy = false;
        DialogUtils.showAlert(this, getString(R.string.response_json_error));
    }

    @Override
    public void onSessionError(ApiRequest request, int httpResponseCode, String httpResponseText) {
        super.onSessionError(request, httpResponseCode, httpResponseText);
        busy = false;
        // The body is parsed as a BaseResponse only to show its message.
        HavanaUtils.showMessageDialog(this, new Gson().fromJson(httpResponseText, BaseResponse.class).getMessage());
    }

    @Override
    public void onAccountError(ApiRequest request, int httpResponseCode, String httpResponseText) {
        super.onAccountError(request, httpResponseCode, httpResponseText);
        busy = false;
        // An account error is answered with the force-update dialog.
        HavanaUtils.showForceUpdateDialog(this, false);
    }
}
