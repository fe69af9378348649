/*
 * Runs a two-step email login and password-reset flow on an Android screen. Either user action
 * records the login id, sets busy and a pending action, and sends a join-path lookup. onResponse
 * reads the account's join path from that reply: for "email" accounts it continues with an
 * attested login request or a password-reset request, and any other join path ends in a dialog
 * that cancels the screen. Attestation runs on an AsyncTask that Base64-decodes the stored nonce
 * before sendLoginRequest is called. Every path that ends an attempt clears busy so a new attempt
 * can start.
 */
package net.dalnebex.havana.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.attestation.client.AttestationClient;
import com.attestation.client.error.PlayServicesConnectionException;
import com.attestation.client.error.PlayServicesUnavailableException;
import com.core.android.common.util.DialogUtils;
import com.core.android.common.util.HavanaLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.analytics.DialogStyler;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.api.ApiClient;
import net.dalnebex.havanacore.api.request.ApiRequest;
import net.dalnebex.havanacore.api.request.auth.JoinRequest;
import net.dalnebex.havanacore.api.request.auth.LoginRequest;
import net.dalnebex.havanacore.api.request.auth.PasswordResetRequest;
import net.dalnebex.havanacore.api.response.BaseResponse;
import net.dalnebex.havanacore.auth.AuthResponse;
import net.dalnebex.havanacore.auth.JoinResponse;
import net.dalnebex.havanacore.api.response.member.auth.MemberInfoResponse;
import net.dalnebex.havanacore.device.DeviceInfoCollector;
import net.dalnebex.havanacore.user.UserPrefs;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity2 extends BaseActivity implements LoginView.LoginListener {

    // UI references.
    LoginView loginView;

    /**
     * Set by onLogin or onLostPassword before the join-path lookup, and read again later by
     * sendLoginRequest once attestation finishes.
     */
    private String loginId;
    /**
     * Holds the SHA-256 hex digest of the typed password, not the plain text. It is set to empty
     * for a password reset.
     */
    private String password;

    /**
     * Guards against overlapping attempts. startLogin and startPasswordReset refuse to start while
     * it is true, and each success, failure or error callback sets it back to false.
     */
    private boolean busy = false;

    /**
     * Records which flow the shared join-path lookup belongs to, because login and reset send the
     * same JoinRequest and onResponse must branch on the intent.
     */
    private enum PendingAction {
        NONE,
        LOGIN,
        RESET_PWD
    }

    /**
     * Set by startLogin or startPasswordReset and reset to NONE as soon as the join-path reply is
     * handled, so a later reply cannot start the follow-up step twice.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Gets an attestation result for the given Base64 token off the main thread, then either sends
     * the login request with it or shows the collected error.
     */
    private void loginWithToken(String token) {
        new AsyncTask() {
            // Keeps the token as received (still Base64) so the main-thread step can send it
            // alongside the attestation result.
            private String encodedToken = "";
            // Stays empty unless one of the two Play Services exceptions below was caught, so the
            // alert text depends on which exception occurred.
            private String errorMessage = "";

            // Runs on the worker thread through doInBackground. It returns an empty string
            // whenever either caught exception occurs.
            protected String authenticate(String... params) {
                encodedToken = params[0];
                String accessToken = "";

                try {
                    // The token is decoded from Base64 before attestation. For example, a token of
                    // "QUJD" becomes the three bytes of "ABC".
                    byte[] decodedToken = Base64.decode(encodedToken, Base64.DEFAULT);
                    // Uses the application context rather than the activity, so the attestation
                    // call does not hold this screen's context.
                    accessToken = new AttestationClient().attest(getApplicationContext(), decodedToken);
                } catch (PlayServicesUnavailableException e) {
                    // Logs once with this class's name and once at root level, matching the
                    // two-log pattern used by the other error paths here.
                    HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " google play services not available on the device or is out of date", e);
                    HavanaLog.logRootErrorWithThrowable("google play services not available on the device or is out of date", e);
                    errorMessage = "Google Play Services not available on the device or is out of date. Please try again.";
                } catch (PlayServicesConnectionException e) {
                    HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " fail to connect to google play services", e);
                    HavanaLog.logRootErrorWithThrowable("fail to connect to google play services", e);
                    errorMessage = "Fail to connect to Google Play Services. Please try again.";
                }

                // An empty string here signals failure to handleAuthResult.
                return accessToken;
            }

            // Runs on the main thread, because onPostExecute calls it, so it is free to touch
            // views and dialogs.
            protected void handleAuthResult(String result) {
                super.onPostExecute(result);

                // Blank results are treated as failure as well. For example, "   " trims to "" and
                // takes the alert branch.
                if(result != null && !result.trim().equals("")) {
                    // Name and join path come from UserPrefs, which the join-path reply has just
                    // filled. An empty string is passed in the baseUrl position, and the token
                    // plus the attestation result go out as token and jws.
                    sendLoginRequest(loginId, password,
                            UserPrefs.getInstance().getUserInfo().getName(), UserPrefs.getInstance().getUserInfo().getJoinPath(),
                            "",
                            encodedToken, result);
                } else {
                    // Failure ends the attempt here, so loading is hidden and busy is cleared
                    // before the alert.
                    hideLoading();
                    busy = false;
                    DialogUtils.showAlert(LoginActivity2.this, errorMessage);
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // The raw-typed AsyncTask passes Object[]. The cast works because execute is given
                // a String[].
                return authenticate((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                // Bridges the untyped callback to the String-typed handler.
                handleAuthResult((String) o);
            }
        }.execute(new String[]{token});
    }

    /**
     * Hides the soft keyboard only when some view holds focus, since the window token comes from
     * that view.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called by LoginView when the user submits credentials.
     */
    @Override
    public void onLogin(final String loginId, final String password) {
        hideKeyboard();
        this.loginId = loginId;
        // Only the SHA-256 hex digest is kept, and that digest is what the login request and the
        // stored preferences later carry.
        this.password = HavanaUtils.sha256Hex(password);
        // Kicks off the join-path lookup. The actual login request is sent only after that reply
        // and attestation succeed.
        startLogin();
    }

    /**
     * Builds a signed POST login request from the credentials, a snapshot of device details, and
     * the attestation token and result. The reply arrives in onResponse through the listener set
     * below.
     */
    public void sendLoginRequest(String userId, String password, String name, String joinPath, String baseUrl, String token, String jws) {
        LoginRequest request = new LoginRequest();
        request.setMethod("POST");

        request.setPlatformCode("2");
        request.setUserId(userId);
        request.setPassword(password);
        request.setName(name);
        request.setJoinPath(joinPath);

        // Every device field is read from the same DeviceInfoCollector singleton, so all values
        // come from whatever info it holds at this moment.
        request.setDeviceModel(DeviceInfoCollector.getInstance().getDeviceInfo().getModel());
        request.setOsVersion(DeviceInfoCollector.getInstance().getDeviceInfo().getRelease());
        request.setManufacturer(DeviceInfoCollector.getInstance().getDeviceInfo().getManufacturer());
        request.setFingerprint(DeviceInfoCollector.getInstance().getDeviceInfo().getFingerprint());
        request.setSerial(DeviceInfoCollector.getInstance().getDeviceInfo().getSerial());
        request.setAndroidId(DeviceInfoCollector.getInstance().getDeviceInfo().getAndroidId());
        request.setImei(DeviceInfoCollector.getInstance().getDeviceInfo().getDeviceId());
        request.setImsi(DeviceInfoCollector.getInstance().getDeviceInfo().getSubscriberId());
        request.setMcc(DeviceInfoCollector.getInstance().getDeviceInfo().getSimMcc());
        request.setMnc(DeviceInfoCollector.getInstance().getDeviceInfo().getSimMnc());
        request.setMsisdn(DeviceInfoCollector.getInstance().getDeviceInfo().getLine1Number());
        request.setAppVersionName(DeviceInfoCollector.getInstance().getDeviceInfo().getAppVersionName());
        request.setAppVersionCode(DeviceInfoCollector.getInstance().getDeviceInfo().getVersionCode());
        request.setGuid(DeviceInfoCollector.getInstance().getDeviceInfo().getGuid());
        request.setInstanceId(DeviceInfoCollector.getInstance().getDeviceInfo().getInstanceId());
        // The boolean is turned into text by concatenation, giving "true" or "false".
        request.setUseLimitAdIdTracking("" + DeviceInfoCollector.getInstance().getDeviceInfo().isLimitAdTracking());
        request.setAdid(DeviceInfoCollector.getInstance().getDeviceInfo().getAdId());
        request.setUdid(DeviceInfoCollector.getInstance().getDeviceInfo().getHashedAdId());
        request.setGcmKey(DeviceInfoCollector.getInstance().getDeviceInfo().getGcmKey());
        request.setFcmKey(DeviceInfoCollector.getInstance().getDeviceInfo().getFcmKey());
        request.setCountry(DeviceInfoCollector.getInstance().getDeviceInfo().getCountry());
        request.setLanguage(DeviceInfoCollector.getInstance().getDeviceInfo().getLanguage());

        // The token and jws values come from loginWithToken: the Base64 nonce and the attestation
        // output.
        request.setBaseUrl(baseUrl);
        request.setToken(token);
        request.setJws(jws);

        // The same type-then-hash sequence is repeated in every request builder in this class.
        String type = HavanaUtils.getUtcTimestamp(this);
        request.setType(type);
        // The hash input is the created time followed directly by the type. For example, a created
        // time of "A" and a type of "B" give sha256Hex("AB").
        String hash = request.getCreatedTime() + request.getType();
        request.setHash(HavanaUtils.sha256Hex(hash));

        // A new ApiClient is made per request with this activity as listener, so all replies come
        // back to onResponse or one of the error callbacks.
        ApiClient httpConnection = new ApiClient();
        httpConnection.setListener(this);
        // The full endpoint is the configured API base plus the request's own path.
        httpConnection.setBaseUrl(AppPrefs.apiBaseUrl + request.getPath());
        httpConnection.setSignRequests(true);
        httpConnection.send(request);
        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] req : api " + request.getCode());
    }

    /**
     * Called for replies that reached the response stage. It routes on the concrete request type,
     * so each of the three requests this class sends has its own branch.
     */
    @Override
    public void onResponse(ApiRequest httpRequest, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(getClass().getSimpleName()
                + " onRequestResultSuccess : apiId=" + httpRequest.getCode()
                + ", requestId=" + httpRequest.getCreatedTime()
                + ", httpResponseCode=" + httpResponseCode
                + ", httpResonseText=" + httpResponseText);

        // JoinRequest replies drive both flows, using pendingAction to pick login or reset.
        if(httpRequest instanceof JoinRequest) {
            // The account's join path decides whether to continue by email or show the notice dialog.
            try {
                Gson gson = new Gson();
                MemberInfoResponse response = gson.fromJson(httpResponseText, MemberInfoResponse.class);

                HavanaLog.logRootInfo("[" + httpRequest.getCreatedTime()
                        + "] res : " + httpResponseCode + " / " + response.getResultCode());
                // A result code of 0 means success. Any other code shows the server message and
                // ends the attempt.
                if(response.getResultCode() == 0) {
                    UserPrefs.getInstance().setUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().setEmail(this, response.getEmail());
                    UserPrefs.getInstance().setJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().setName(this, response.getName());
                    UserPrefs.getInstance().setStatus(this, response.getStatus());

                    // The user fields are saved before this branch, so loginWithToken and
                    // showWrongPasswordDialog read the values from this reply.
                    if(pendingAction == PendingAction.LOGIN) {
                        pendingAction = PendingAction.NONE;
                        // Only "email" accounts go on to log in. "google+" and "facebook" are just
                        // logged, and every non-email path ends in the dialog.
                        if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("email")) {
                            // The nonce used as the attestation token is read from UserPrefs and
                            // is not part of this reply's saved fields.
                            loginWithToken(UserPrefs.getInstance().getUserInfo().getNonce());
                        } else {
                            if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("google+")) {
                                HavanaLog.logDebugMsg(getClass().getSimpleName() + " redirect to google+");
                            } else if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("facebook")) {
                                HavanaLog.logDebugMsg(getClass().getSimpleName() + " redirect to facebook");
                            }
                            // Non-email accounts end the attempt here, so the loading state is
                            // cleared before the dialog offers to cancel the screen.
                            hideLoading();
                            busy = false;
                            showWrongPasswordDialog();
                        }
                    } else if(pendingAction == PendingAction.RESET_PWD) {
                        pendingAction = PendingAction.NONE;
                        // Reset mails are only requested for "email" accounts, and go to the email
                        // that has just been saved from the reply.
                        if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("email")) {
                            // Leaves busy set and loading shown, because the password-reset reply
                            // is what ends this flow.
                            sendPasswordResetRequest(UserPrefs.getInstance().getUserInfo().getEmail());
                        } else {
                            if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("google+")) {
                                HavanaLog.logDebugMsg(getClass().getSimpleName() + " redirect to google+");
                            } else if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("facebook")) {
                                HavanaLog.logDebugMsg(getClass().getSimpleName() + " redirect to facebook");
                            }
                            hideLoading();
                            busy = false;
                            showWrongPasswordDialog();
                        }
                    }
                } else {
                    // A non-zero result code ends the attempt whichever action was pending.
                    // pendingAction stays as set.
                    hideLoading();
                    busy = false;
                    DialogUtils.showAlert(LoginActivity2.this,
                            response.getMessage());
                }
            } catch(JsonSyntaxException exception) {
                // A malformed body ends the attempt with a generic JSON error alert instead of the
                // server message.
                HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", exception);
                HavanaLog.logRootError("[" + httpRequest.getCreatedTime()
                        + "] err : JsonSyntaxException / " + exception.getMessage());
                hideLoading();
                busy = false;
                DialogUtils.showAlert(this, getString(R.string.response_json_error));
            }
        } else if(httpRequest instanceof PasswordResetRequest) {
            // A successful reset shows the user id that was sent, formatted into the sent-mail
            // message.
            try {
                Gson gson = new Gson();
                AuthResponse response = gson.fromJson(httpResponseText, AuthResponse.class);

                HavanaLog.logRootInfo("[" + httpRequest.getCreatedTime()
                        + "] res : " + httpResponseCode + " / " + response.getResultCode());
                // Either outcome of the reset reply ends the flow, so both branches clear loading
                // and busy.
                if(response.getResultCode() == 0) {
                    hideLoading();
                    busy = false;
                    DialogUtils.showAlert(LoginActivity2.this,
                            String.format(getString(R.string.password_mail_sent_desc), ((PasswordResetRequest) httpRequest).getUserId()));
                } else {
                    hideLoading();
                    busy = false;
                    DialogUtils.showAlert(LoginActivity2.this,
                            response.getMessage());
                }
            } catch(JsonSyntaxException exception) {
                HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", exception);
                HavanaLog.logRootError("[" + httpRequest.getCreatedTime()
                        + "] err : JsonSyntaxException / " + exception.getMessage());
                hideLoading();
                busy = false;
                DialogUtils.showAlert(this, getString(R.string.response_json_error));
            }
        } else if(httpRequest instanceof LoginRequest) {
            // The login reply is parsed as JoinResponse, and its account fields are copied into
            // three stores.
            try {
                Gson gson = new Gson();
                JoinResponse response = gson.fromJson(httpResponseText, JoinResponse.class);

                HavanaLog.logRootInfo("[" + httpRequest.getCreatedTime()
                        + "] res : " + httpResponseCode + " / " + response.getResultCode());
                // On success, email and hashed password go to SharedPreferences, join path, user
                // code and name to AppPrefs, and the full set to UserPrefs.
                if(response.getResultCode() == 0) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    SharedPreferences setting = getSharedPreferences(AppPrefs.prefsName, 0);
                    SharedPreferences.Editor editor = setting.edit();

                    editor.putString("EMAIL", response.getEmail());
                    // The password stored is the one on the sent request, which is the SHA-256 hex
                    // digest.
                    editor.putString("PASSWORD", ((LoginRequest) httpRequest).getPassword());
                    // commit writes synchronously, so the values are on disk before the activity
                    // finishes.
                    editor.commit();

                    AppPrefs.setJoinPath(this, response.getJoinPath());
                    AppPrefs.setUserCd(this, response.getUserCd());
                    AppPrefs.setName(this, response.getName());

                    UserPrefs.getInstance().setUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().setEmail(this, response.getEmail());
                    UserPrefs.getInstance().setPassword(this, ((LoginRequest) httpRequest).getPassword());
                    UserPrefs.getInstance().setJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().setName(this, response.getName());
                    UserPrefs.getInstance().setStatus(this, response.getStatus());

                    // Finishing with RESULT_OK and a "LOGINED" action lets the launching screen
                    // react to the login.
                    hideLoading();
                    busy = false;
                    Intent intent = new Intent();
                    intent.setAction("LOGINED");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    hideLoading();
                    busy = false;
                    DialogUtils.showAlert(LoginActivity2.this,
                            response.getMessage());
                }
            } catch(JsonSyntaxException exception) {
                HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", exception);
                HavanaLog.logRootError("[" + httpRequest.getCreatedTime()
                        + "] err : JsonSyntaxException / " + exception.getMessage());
                hideLoading();
                busy = false;
                DialogUtils.showAlert(this, getString(R.string.response_json_error));
            }
        }
    }

    /**
     * Handles replies reported as a failed status. It logs the request code and HTTP code, lets
     * the base class react, then clears busy and shows the codes in the alert.
     */
    @Override
    public void onStatusResponse(ApiRequest httpRequest, int httpResponseCode, String httpResponseText, String error) {
        HavanaLog.logErrorMsg(getClass().getSimpleName()
                + " onRequestResultError : apiId=" + httpRequest.getCode()
                + ", requestId=" + httpRequest.getCreatedTime()
                + ", httpResponseCode=" + httpResponseCode
                + ", httpResonseText=" + httpResponseText
                + ", errorMessage=" + error);

        HavanaLog.logRootInfo("[" + httpRequest.getCreatedTime()
                + "] res : " + httpResponseCode);

        // The base class handles it first. This screen then only clears busy and shows its own
        // alert.
        super.onStatusResponse(httpRequest, httpResponseCode, httpResponseText, error);

        // Clearing busy lets the user retry right away.
        busy = false;
        DialogUtils.showAlert(this, getString(R.string.lock_activity_default_error_popup) + " (" + httpRequest.getCode() + ", " + httpResponseCode + ")");

    }

    /**
     * Handles transport failures. It logs the error code and message, passes them to the base
     * class, then clears busy and shows the generic network alert.
     */
    @Override
    public void onNetworkError(ApiRequest httpRequest, int httpResponseCode, String httpResponseText, String errorCode, String errorMessage) {
        HavanaLog.logErrorMsg(getClass().getSimpleName()
                + " onRequestError : apiId=" + httpRequest.getCode()
                + ", requestId=" + httpRequest.getCreatedTime()
                + ", httpResponseCode=" + httpResponseCode
                + ", httpResonseText=" + httpResponseText
                + ", errorMessage=" + errorMessage);

        HavanaLog.logRootError("[" + httpRequest.getCreatedTime()
                + "] err : " + errorCode + " / " + errorMessage);

        // Base class handling runs before this screen's alert, as in the other error callbacks.
        super.onNetworkError(httpRequest, httpResponseCode, httpResponseText, errorCode, errorMessage);

        busy = false;
        DialogUtils.showAlert(this, getString(R.string.network_error));

    }

    /**
     * Called by LoginView to start a password reset for the given id.
     */
    @Override
    public void onLostPassword(final String loginId) {
        hideKeyboard();
        this.loginId = loginId;
        // No password applies to a reset, so the digest field is cleared.
        this.password = "";
        // The reset also starts with the join-path lookup. The reset mail itself is requested only
        // in onResponse.
        startPasswordReset();
    }

    /**
     * Handles replies the client could not parse. It logs them, lets the base class react, clears
     * busy and shows the JSON error alert.
     */
    @Override
    public void onParseError(ApiRequest httpRequest, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(getClass().getSimpleName()
                + " onRequestResultFailure : apiId=" + httpRequest.getCode()
                + ", requestId=" + httpRequest.getCreatedTime()
                + ", httpResponseCode=" + httpResponseCode
                + ", httpResonseText=" + httpResponseText);

        HavanaLog.logRootInfo("[" + httpRequest.getCreatedTime()
                + "] res : " + httpResponseCode);

        // The base class runs first, then busy is cleared so another attempt can start.
        super.onParseError(httpRequest, httpResponseCode, httpResponseText);

        busy = false;
        DialogUtils.showAlert(this, getString(R.string.response_json_error));


    }

    /**
     * Sends the join-path lookup that both flows start with. Its reply is handled in the
     * JoinRequest branch of onResponse.
     */
    public void sendJoinPathRequest(String userId) {
        JoinRequest request = new JoinRequest();
        request.setMethod("POST");

        request.setUserId(userId);

        // Signed the same way as the other requests: a timestamp type, then a SHA-256 of created
        // time plus type.
        String type = HavanaUtils.getUtcTimestamp(this);
        request.setType(type);
        String hash = request.getCreatedTime() + request.getType();
        request.setHash(HavanaUtils.sha256Hex(hash));

        // The value passed as baseUrl here is the nonce from UserPrefs, while the endpoint itself
        // is set on the ApiClient below.
        request.setBaseUrl(UserPrefs.getInstance().getUserInfo().getNonce());

        // Request signing is enabled on the client for every request this class sends.
        ApiClient httpConnection = new ApiClient();
        httpConnection.setListener(this);
        String baseUrl = AppPrefs.apiBaseUrl + request.getPath();
        httpConnection.setBaseUrl(baseUrl);
        httpConnection.setSignRequests(true);
        httpConnection.send(request);
        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] req : api " + request.getCode());
    }

    /**
     * Handles session errors. It logs them with the fixed marker -8888 and shows the message
     * parsed from the response body.
     */
    @Override
    public void onSessionError(ApiRequest httpRequest, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(getClass().getSimpleName()
                + " onRequestResultServerUpdate : apiId=" + httpRequest.getCode()
                + ", requestId=" + httpRequest.getCreatedTime()
                + ", httpResponseCode=" + httpResponseCode
                + ", httpResonseText=" + httpResponseText);

        HavanaLog.logRootInfo("[" + httpRequest.getCreatedTime()
                + "] res : " + httpResponseCode
                + " / -8888");

        // The base class runs first, then busy is cleared before the message dialog.
        super.onSessionError(httpRequest, httpResponseCode, httpResponseText);

        busy = false;
        // The body is parsed as a BaseResponse only to read its message for the dialog.
        HavanaUtils.showMessageDialog(this, new Gson().fromJson(httpResponseText, BaseResponse.class).getMessage());
    }

    /**
     * Requests a password-reset mail for the given id. The reply is handled in the
     * PasswordResetRequest branch of onResponse.
     */
    public void sendPasswordResetRequest(String userId) {
        PasswordResetRequest request = new PasswordResetRequest();
        request.setMethod("POST");

        request.setUserId(userId);

        String type = HavanaUtils.getUtcTimestamp(this);
        request.setType(type);
        String hash = request.getCreatedTime() + request.getType();
        request.setHash(HavanaUtils.sha256Hex(hash));

        // Same nonce-as-baseUrl setup as the join-path lookup.
        request.setBaseUrl(UserPrefs.getInstance().getUserInfo().getNonce());

        ApiClient httpConnection = new ApiClient();
        httpConnection.setListener(this);
        String baseUrl = AppPrefs.apiBaseUrl + request.getPath();
        httpConnection.setBaseUrl(baseUrl);
        httpConnection.setSignRequests(true);
        httpConnection.send(request);
        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] req : api " + request.getCode());
    }

    /**
     * Handles account errors. It logs them with the fixed marker -9999 and shows the update
     * dialog.
     */
    @Override
    public void onAccountError(ApiRequest httpRequest, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(getClass().getSimpleName()
                + " onRequestResultClientUpdate : apiId=" + httpRequest.getCode()
                + ", requestId=" + httpRequest.getCreatedTime()
                + ", httpResponseCode=" + httpResponseCode
                + ", httpResonseText=" + httpResponseText);

        HavanaLog.logRootInfo("[" + httpRequest.getCreatedTime()
                + "] res : " + httpResponseCode
                + " / -9999");

        super.onAccountError(httpRequest, httpResponseCode, httpResponseText);

        busy = false;
        // The false flag is passed through to the update dialog. Its effect lives in HavanaUtils.
        HavanaUtils.showForceUpdateDialog(this, false);
    }

    /**
     * Entry point for a login attempt. It expects loginId and password to be set already, as
     * onLogin does.
     */
    public void startLogin() {
        // A second request while busy gets an "already processing" alert and changes no state.
        if (busy == false) {
            busy = true;
            showLoading("");
            // Set before the lookup is sent, so the reply always finds the intent in place.
            pendingAction = PendingAction.LOGIN;
            sendJoinPathRequest(loginId);
        } else {
            DialogUtils.showAlert(this, getString(R.string.already_processing));
        }
    }

    /**
     * Same guard and setup as startLogin, but marks the pending action as a reset.
     */
    public void startPasswordReset() {
        if (busy == false) {
            busy = true;
            showLoading("");
            // The reset flow uses the same join-path lookup, told apart only by this value.
            pendingAction = PendingAction.RESET_PWD;
            sendJoinPathRequest(loginId);
        } else {
            DialogUtils.showAlert(this, getString(R.string.already_processing));
        }
    }

    /**
     * Shown when the id belongs to a non-email account. It formats the message with the saved join
     * path and email.
     */
    public void showWrongPasswordDialog() {
        hideKeyboard();

        // The message reads the saved join path and email from UserPrefs, which the join-path
        // reply has just updated.
        String message = String.format(getString(R.string.signup_exist_id_but_pw_fail), UserPrefs.getInstance().getUserInfo().getJoinPath(), UserPrefs.getInstance().getUserInfo().getEmail());

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        DialogStyler.applyButtonStyle(builder);
        builder.content(message);
        builder.positiveText(R.string.ok);
        // The only button cancels the screen rather than returning to the form.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // RESULT_CANCELED tells the caller no login happened.
                setResult(RESULT_CANCELED);
                finish();
            }

        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Passes a successful result from any child activity back to this screen's caller and closes
     * it. Other results leave the screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HavanaLog.logDebugMsg(getClass().getSimpleName()
                + " onActivityResult : requestCode=" + requestCode
                + ", resultCode=" + resultCode
                + ", data=" + data);

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK finishes the screen. A canceled child keeps the user on the form.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds the login view with this activity as its host and listener, and pre-fills it from
     * UserPrefs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);

        // Set up the login form.
        loginView = new LoginView(this, this);
        setContentView(loginView);

        // The saved email pre-fills the id field in the view.
        loginView.setJoinPathId(UserPrefs.getInstance().getUserInfo().getEmail());
        // An empty saved email means no known account, so the view shows its no-id state. Any
        // other value shows the existing-id state.
        if(UserPrefs.getInstance().getUserInfo().getEmail().equals(""))
            loginView.setIdExist(false);
        else
            loginView.setIdExist(true);
    }

    /**
     * Lifecycle callbacks below only log, then defer to the base class.
     */
    @Override
    protected void onDestroy() {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onDestroy");
        super.onDestroy();
    }

    /**
     * Logs the pause, then lets the base class handle it.
     */
    @Override
    protected void onPause() {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onPause");
        super.onPause();
    }

    /**
     * Logs the resume, then lets the base class handle it.
     */
    @Override
    protected void onResume() {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onResume");
        super.onResume();
    }

    /**
     * Logs the stop, then lets the base class handle it.
     */
    @Override
    protected void onStop() {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onStop");
        super.onStop();
    }

    /**
     * Logs focus changes, then lets the base class handle them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onWindowFocusChanged = " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
