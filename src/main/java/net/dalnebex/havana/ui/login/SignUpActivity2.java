/*
 * Runs the sign-up and login screen, where a user signs in with Facebook or Google or moves on to
 * the email screens. When a provider returns an identity, its callback stores the email, a SHA-256
 * id, the name, the login type and the provider token in fields. It then sets isProcessing and
 * sends an account-check JoinRequest. The reply to that request leads to verifyGoogleToken, which
 * gets a JWS on a background thread and then sends a SignupRequest or a LoginRequest, chosen by
 * pendingAction. A successful signup sets pendingAction to LOGIN and verifies again, so a login
 * always follows. A successful login stores the user data and finishes with RESULT_OK, while the
 * error callbacks reset isProcessing, log out of both providers and show an alert.
 */
package net.dalnebex.havana.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.core.android.common.util.DialogUtils;
import com.core.android.common.util.HavanaLog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.security.identity.IdentityServerUtil;
import com.security.identity.error.PlayServicesConnectionException;
import com.security.identity.error.PlayServicesUnavailableException;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.analytics.AppsFlyerEvents;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.ui.setting.SettingsAgreementActivity;
import net.dalnebex.havana.ui.setting.SettingsPrivacyActivity;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.api.ApiClient;
import net.dalnebex.havanacore.api.request.ApiRequest;
import net.dalnebex.havanacore.api.request.auth.JoinRequest;
import net.dalnebex.havanacore.api.request.auth.LoginRequest;
import net.dalnebex.havanacore.api.request.auth.SignupRequest;
import net.dalnebex.havanacore.api.response.BaseResponse;
import net.dalnebex.havanacore.auth.JoinResponse;
import net.dalnebex.havanacore.auth.LoginResponse;
import net.dalnebex.havanacore.api.response.user.auth.SignupResponse;
import net.dalnebex.havanacore.device.DeviceInfoCollector;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener so that the auto-managed GoogleApiClient can report
 * connection failures here. Also overrides the ApiClient result callbacks, since every request in
 * this class is sent with setListener(this).
 */
public class SignUpActivity2 extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    // Signup Screen Elements
    private View facebookButton;
    /**
     * A container view, not a real sign-in button: onCreate adds a hidden SignInButton into it, so
     * it must be a ViewGroup in the layout.
     */
    private View googleButton;
    private View emailSignUpButton;
    /**
     * Assigned only inside the condition in onCreate that compares the string literal with itself.
     * That condition is always true, so the field is always set before updateButtonVisibility
     * runs.
     */
    private TextView emailLoginButton;

    // Logic Elements
    private int facebookRequestCode;
    /**
     * Taken from the hidden Facebook LoginButton, so onActivityResult can tell Facebook results
     * apart from the request codes 9001, 9003 and 9004.
     */
    private JSONObject userInfo;
    /**
     * Holds the Graph profile JSON for the Facebook flow. The Google flow sets it back to null on
     * every result.
     */
    private LoginButton facebookLoginButton;
    private CallbackManager callbackManager;
    private SignInButton googleSignInButton;
    private GoogleApiClient googleApiClient;
    /**
     * email, encryptedId, userName, loginType and token are written by whichever provider callback
     * ran last. verifyGoogleToken's onPostExecute reads them later, so they must be set before
     * sendAccountCheckRequest is called.
     */
    private String email;
    /**
     * SHA-256 hex of the Google email or of the Facebook id. It is sent as the password of both
     * the signup and the login request.
     */
    private String encryptedId;
    private String userName;
    private String loginType;
    private String token;
    /**
     * Blocks a second provider flow while one is running. It is set true just before the account
     * check and set false on every end path: the token failure, the alert branches, login success
     * and all the error callbacks.
     */
    private boolean isProcessing = false;

    /**
     * Selects which request follows a successful token verification. onPostExecute sets it back to
     * NONE once it has been used, so each verification sends at most one request.
     */
    private AuthAction pendingAction = AuthAction.NONE;

    /**
     * Rounds half up by adding 0.5 before the int cast truncates. For example, 212dp at density
     * 2.625 gives 556.5, plus 0.5 is 557.0, so the result is 557.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    // Replaces a URLSpan with a ClickableSpan that opens the matching settings screen
    private void replaceUrlSpan(SpannableStringBuilder ssb, final URLSpan span) {
        // The start, end and flags are copied so the new ClickableSpan covers the same characters
        // with the same span behaviour as the link it replaces.
        int start = ssb.getSpanStart(span);
        int end = ssb.getSpanEnd(span);
        int flags = ssb.getSpanFlags(span);
        final Activity context = this;
        // Compares the clicked URL against the configured terms and privacy URLs. A URL that
        // matches neither does nothing when tapped.
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = span.getURL();
                if (url.equals(AppPrefs.getTermUrl())){
                    Intent myIntent = new Intent(context, SettingsAgreementActivity.class);
                    myIntent.putExtra("url", url);
                    myIntent.putExtra("title", SignUpActivity2.this.getString(R.string.term_of_use_text));
                    startActivity(myIntent);
                }
                else if (url.equals(AppPrefs.getPrivacyUrl())){
                    Intent myIntent = new Intent(context, SettingsPrivacyActivity.class);
                    myIntent.putExtra("url", url);
                    myIntent.putExtra("title", SignUpActivity2.this.getString(R.string.privacy_policy_text));
                    startActivity(myIntent);
                }
            }
        };
        // The new span is added before the URLSpan is removed. Once only the ClickableSpan
        // remains, LinkMovementMethod calls onClick instead of opening the link in a browser.
        ssb.setSpan(clickable, start, end, flags);
        ssb.removeSpan(span);
    }

    /**
     * Only reached from onActivityResult with request code 9001. It branches on the stored user
     * email: if the stored email is empty the flow is SIGNUP, if it equals the Google email the
     * flow is LOGIN, and a different stored email only shows an alert naming the stored account.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " handlerGoogleSignInResult = " + result.isSuccess());

        userInfo = null;

        if (result.isSuccess()) {
            HavanaLog.logDebugMsg(getClass().getSimpleName() + " success to sign-in to google+ api : statusCode = " + result.getStatus().getStatusCode() + ", statusMessage = " + result.getStatus().getStatusMessage());

            GoogleSignInAccount acct = result.getSignInAccount();

            email = acct.getEmail();
            // The hashed email is used as the password, and the plain email is used both as the
            // user id and as the name.
            encryptedId = HavanaUtils.sha256Hex(acct.getEmail());
            userName = acct.getEmail();
            loginType = "google+";
            token = acct.getIdToken();
            // Logs only whether the token is present, with asterisks in place of the value.
            HavanaLog.logDebugMsg("token = " + (token == null ? null : "***"));

            // An empty stored email means no account is recorded on this device yet, so the
            // account check runs with pendingAction set to SIGNUP.
            if (UserPrefs.getInstance().getUserInfo().getEmail().equals("")) {

                // A second result that arrives while a request is in flight only shows an alert.
                // It does not start a parallel flow or overwrite pendingAction.
                if (isProcessing) {
                    DialogUtils.showAlert(this, getString(R.string.already_processing));
                }
                else {
                    isProcessing = true;
                    // pendingAction is only a first guess here. The JoinRequest reply in
                    // onResponse can change it to LOGIN when the server reports that the account
                    // already exists.
                    pendingAction = AuthAction.SIGNUP;
                    showLoading("");
                    sendAccountCheckRequest(email);
                }
            } else {
                if (UserPrefs.getInstance().getUserInfo().getEmail().equals(email)) {
                    // A returning user on the same account is marked as having seen the tutorial
                    // before the login check starts.
                    AppPrefs.setTutorialViewed(this, true);

                    if (isProcessing) {
                        DialogUtils.showAlert(this, getString(R.string.already_processing));
                    }
                    else {
                        isProcessing = true;
                        pendingAction = AuthAction.LOGIN;
                        showLoading("");
                        sendAccountCheckRequest(email);
                    }
                } else {
                    // The stored email is inserted into the message format string, so the user
                    // sees which account this device is tied to.
                    String text = String.format(getString(R.string.try_to_login_different_google_account), UserPrefs.getInstance().getUserInfo().getEmail());
                    DialogUtils.showAlert(this, text);
                }
            }

        } else {
            HavanaLog.logDebugMsg(getClass().getSimpleName() + " fail to sign-in to google+ api : statusCode = " + result.getStatus().getStatusCode() + ", statusMessage = " + result.getStatus().getStatusMessage());
            HavanaLog.logRootError("fail to sign-in to google+ api : statusCode = " + result.getStatus().getStatusCode() + ", statusMessage = " + result.getStatus().getStatusMessage());

            // After a failed sign-in the Google session is cleared, so the next tap starts again
            // from the account chooser.
            signOutGoogle();
        }
    }

    /**
     * Shows only the button for a known join path. The email buttons depend on a condition that
     * compares the string literal with itself, so the first branch always runs. For example,
     * "email" shows the email sign-up button and hides the other three, while null or empty shows
     * both social buttons and the email login link. A non-empty unknown type changes nothing.
     */
    private void updateButtonVisibility(String loginType) {

        if (loginType != null && loginType.length() > 0) {

            if (loginType.equals("facebook")) {
                facebookButton.setVisibility(View.VISIBLE);
                googleButton.setVisibility(View.GONE);
                // The literal always equals itself, so this branch is the one that runs. For
                // Facebook, both branches hide the email buttons anyway.
                if("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")){
                    emailSignUpButton.setVisibility(View.GONE);
                    emailLoginButton.setVisibility(View.GONE);
                }else{
                    emailSignUpButton.setVisibility(View.GONE);
                    emailLoginButton.setVisibility(View.GONE);
                }
            } else if (loginType.equals("google+")) {
                facebookButton.setVisibility(View.GONE);
                googleButton.setVisibility(View.VISIBLE);

                // Same constant condition as above. For a Google join path, both email buttons
                // stay hidden either way.
                if("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")){
                    emailSignUpButton.setVisibility(View.GONE);
                    emailLoginButton.setVisibility(View.GONE);
                }else{
                    emailSignUpButton.setVisibility(View.GONE);
                    emailLoginButton.setVisibility(View.GONE);
                }
            } else if (loginType.equals("email")) {
                facebookButton.setVisibility(View.GONE);
                googleButton.setVisibility(View.GONE);

                // With the constant condition, an email join path shows the email sign-up button.
                // Its click handler opens LoginActivity2 when a stored email and join path both
                // exist.
                if("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")){
                    emailSignUpButton.setVisibility(View.VISIBLE);
                    emailLoginButton.setVisibility(View.GONE);
                }else{
                    emailSignUpButton.setVisibility(View.GONE);
                    emailLoginButton.setVisibility(View.VISIBLE);
                }
            }
        } else {

            // A fresh device with no join path gets both social buttons and the email login link.
            // The email sign-up button stays hidden.
            facebookButton.setVisibility(View.VISIBLE);
            googleButton.setVisibility(View.VISIBLE);

            if("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")){
                emailSignUpButton.setVisibility(View.GONE);
                emailLoginButton.setVisibility(View.VISIBLE);
            }else {
                emailSignUpButton.setVisibility(View.VISIBLE);
                emailLoginButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used after both the Facebook and the Google flows. It Base64-decodes the given value, which
     * is the stored nonce, and passes the bytes to IdentityServerUtil.requestToken on a background
     * thread. The returned JWS, together with the original encoded string, goes into the request
     * that pendingAction selects.
     */
    private void verifyGoogleToken(String encodedValue){

        new AsyncTask<String, Void, String>() {

            // Keeps the original Base64 string so it can be sent unchanged as the baseUrl field of
            // the signup or login request.
            private String encodedToken = "";
            // Set only by the two catch blocks. If requestToken returns without throwing, this
            // stays the empty string.
            private String errorMessage = "";

            @Override
            protected String doInBackground(String... params) {

                String token = "";

                encodedToken = params[0];

                try{
                    // Decode base64 encoded token
                    byte[] decoded = Base64.decode(encodedToken, Base64.DEFAULT);
                    // Uses the application context because this code runs on a worker thread, away
                    // from the activity's UI calls.
                    token = new IdentityServerUtil().requestToken(getApplicationContext(), decoded);
                }catch (PlayServicesUnavailableException e) {
                    HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " google play services not available on the device or is out of date", e);
                    HavanaLog.logRootErrorWithThrowable("google play services not available on the device or is out of date", e);
                    errorMessage = "Google Play Services not available on the device or is out of date. Please try again.";
                } catch (PlayServicesConnectionException e) {
                    HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " fail to connect to google play services", e);
                    HavanaLog.logRootErrorWithThrowable("fail to connect to google play services", e);
                    errorMessage = "Fail to connect to Google Play Services. Please try again.";
                }

                // Returns "" when either Play Services exception was caught, and onPostExecute
                // treats that as failure.
                return token;
            }

            @Override
            protected void onPostExecute(String jws) {
                super.onPostExecute(jws);

                // A null, empty or whitespace-only JWS ends the flow: loading is hidden,
                // isProcessing is cleared and errorMessage is shown.
                if (jws == null || jws.trim().equals("")) {
                    hideLoading();
                    isProcessing = false;

                    DialogUtils.showAlert(SignUpActivity2.this, errorMessage);

                    return;
                }

                // pendingAction is set to NONE before the request is sent. If it was already NONE,
                // no request is sent at all.
                if (pendingAction == AuthAction.LOGIN){
                    pendingAction = AuthAction.NONE;
                    // Arguments in order: the email as user id, encryptedId as password, the name,
                    // loginType as join path, the provider token, the encoded nonce as baseUrl,
                    // and the JWS.
                    sendLoginRequest(email, encryptedId, userName, loginType, token, encodedToken,jws);
                }else if (pendingAction == AuthAction.SIGNUP){
                    pendingAction = AuthAction.NONE;
                    sendSignUpRequest(email, encryptedId, userName, loginType, token, encodedToken,jws);
                }
            }
        }.execute(encodedValue);

    }

    /**
     * Signing out first, when connected, clears the account Google cached, so the chooser appears
     * again instead of reusing the previous account. The result comes back to onActivityResult
     * with request code 9001.
     */
    private void signInWithGoogle() {

        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * Does nothing when the client is not connected. It is called from every failure path, so it
     * must tolerate that state.
     */
    private void signOutGoogle() {
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }
    }

    /**
     * Builds the agreement line from a string resource with four format slots: open terms link,
     * close, open privacy link, close. Html.fromHtml turns the anchors into URLSpans, and these
     * are then swapped for in-app handlers. LinkMovementMethod must be set, or the spans would not
     * receive taps.
     */
    private void setupAgreementText(){

        TextView tv = (TextView) findViewById(R.id.activity_signup_agreement);
        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        String url1 = "<b><a href=\"" + AppPrefs.getTermUrl() + "\">";
        String url2 = "<b><a href=\"" + AppPrefs.getPrivacyUrl() + "\">";
        // The closing tags are passed as separate format arguments, so the resource controls which
        // words fall inside each bold link.
        CharSequence text = Html.fromHtml(String.format(getString(R.string.activity_signup_agreement), url1, "</a></b>", url2, "</a></b>"));

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // getSpans returns a fixed array, so replacing spans while looping does not change what
        // the loop visits.
        URLSpan[] spans = ssb.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            replaceUrlSpan(ssb, span);
        }

        tv.setText(ssb);
    }

    /**
     * Sets the tutorial image group to full width and to the screen height minus 212dp. For
     * example, a 1920px-high display at density 3 gives 1920 - 636 = 1284px.
     */
    private void adjustTutorialImageHeight(){

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        FrameLayout imageGrp = (FrameLayout)findViewById(R.id.tutorial_image_grp);
        imageGrp.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        imageGrp.getLayoutParams().height = height - dpToPx(212);
        // requestLayout is needed because the layout params were changed in place rather than set
        // again.
        imageGrp.requestLayout();
    }

    /**
     * Builds a SignupRequest from the credentials, the referrer and recommender values, the full
     * device profile and the token triple, then sends it through a signing ApiClient. The reply
     * arrives in onResponse under the SignupRequest branch.
     */
    public void sendSignUpRequest(String userId, String password, String name, String joinPath, String token, String baseUrl, String jws) {

        SignupRequest signUpRequest = new SignupRequest();
        signUpRequest.setMethod("POST");

        signUpRequest.setPlatformCode("2");
        signUpRequest.setUserId(userId);
        signUpRequest.setPassword(password);
        signUpRequest.setName(name);
        signUpRequest.setJoinPath(joinPath);
        // The referrer path and recommender code come from the ad preferences, so they are sent
        // only with signup and never with login.
        signUpRequest.setReferrerPath(AdPreferences.getReferer(this));
        signUpRequest.setRecommenderCode(AdPreferences.getRecommendCd(this));

        signUpRequest.setDeviceModel(DeviceInfoCollector.getInstance().getDeviceInfo().getModel());
        signUpRequest.setOsVersion(DeviceInfoCollector.getInstance().getDeviceInfo().getRelease());
        signUpRequest.setManufacturer(DeviceInfoCollector.getInstance().getDeviceInfo().getManufacturer());
        signUpRequest.setFingerprint(DeviceInfoCollector.getInstance().getDeviceInfo().getFingerprint());
        signUpRequest.setSerial(DeviceInfoCollector.getInstance().getDeviceInfo().getSerial());
        signUpRequest.setAndroidId(DeviceInfoCollector.getInstance().getDeviceInfo().getAndroidId());
        signUpRequest.setImei(DeviceInfoCollector.getInstance().getDeviceInfo().getDeviceId());
        signUpRequest.setImsi(DeviceInfoCollector.getInstance().getDeviceInfo().getSubscriberId());
        signUpRequest.setMcc(DeviceInfoCollector.getInstance().getDeviceInfo().getSimMcc());
        signUpRequest.setMnc(DeviceInfoCollector.getInstance().getDeviceInfo().getSimMnc());
        signUpRequest.setMsisdn(DeviceInfoCollector.getInstance().getDeviceInfo().getLine1Number());
        signUpRequest.setAppVersionName(DeviceInfoCollector.getInstance().getDeviceInfo().getAppVersionName());
        signUpRequest.setAppVersionCode(DeviceInfoCollector.getInstance().getDeviceInfo().getVersionCode());
        signUpRequest.setGuid(DeviceInfoCollector.getInstance().getDeviceInfo().getGuid());
        signUpRequest.setInstanceId(DeviceInfoCollector.getInstance().getDeviceInfo().getInstanceId());
        // String concatenation turns the boolean into "true" or "false", because the field takes a
        // string.
        signUpRequest.setUseLimitAdIdTracking("" + DeviceInfoCollector.getInstance().getDeviceInfo().isLimitAdTracking());
        signUpRequest.setAdid(DeviceInfoCollector.getInstance().getDeviceInfo().getAdId());
        signUpRequest.setUdid(DeviceInfoCollector.getInstance().getDeviceInfo().getHashedAdId());
        signUpRequest.setGcmKey(DeviceInfoCollector.getInstance().getDeviceInfo().getGcmKey());
        signUpRequest.setFcmKey(DeviceInfoCollector.getInstance().getDeviceInfo().getFcmKey());
        signUpRequest.setCountry(DeviceInfoCollector.getInstance().getDeviceInfo().getCountry());
        signUpRequest.setLanguage(DeviceInfoCollector.getInstance().getDeviceInfo().getLanguage());

        signUpRequest.setToken(token);
        signUpRequest.setBaseUrl(baseUrl);
        signUpRequest.setJws(jws);

        // The type is set to a UTC timestamp before the hash is computed, because the hash is
        // SHA-256 of the created time followed by the type.
        signUpRequest.setType(HavanaUtils.getUtcTimestamp(this));
        signUpRequest.setHash(HavanaUtils.sha256Hex(signUpRequest.getCreatedTime() + signUpRequest.getType()));

        ApiClient apiClient = new ApiClient();
        apiClient.setListener(this);
        // The endpoint is the API base URL with the request's own path appended, so every request
        // type picks its own route.
        apiClient.setBaseUrl(AppPrefs.apiBaseUrl + signUpRequest.getPath());
        apiClient.setSignRequests(true);
        apiClient.send(signUpRequest);

        // The created time also appears in the response log lines, so request and reply can be
        // matched.
        HavanaLog.logRootInfo("[" + signUpRequest.getCreatedTime() + "] req : api " + signUpRequest.getCode());
    }

    /**
     * Sends each reply to the branch for its request type: JoinRequest is the account check, then
     * SignupRequest, then LoginRequest. A JsonSyntaxException in any branch resets the loading and
     * processing state and shows the JSON error text. The signup and login branches also log out
     * of both providers.
     */
    @Override
    public void onResponse(ApiRequest request, int httpResponseCode, String httpResponseText) {

        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onRequestResultSuccess : apiId=" + request.getCode() +
                ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode +
                ", httpResonseText=" + httpResponseText);

        // The account-check reply is parsed as a LoginResponse. A result code of 0 means the
        // server knows this user, so the returned profile is stored before the join path is
        // checked.
        if (request instanceof JoinRequest) {

            try{

                LoginResponse response = new Gson().fromJson(httpResponseText, LoginResponse.class);
                HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode + " / " + response.getResultCode());

                if (response.getResultCode() == 0) {

                    UserPrefs.getInstance().setUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().setEmail(this, response.getEmail());
                    UserPrefs.getInstance().setJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().setName(this, response.getName());
                    UserPrefs.getInstance().setStatus(this, response.getStatus());

                    // An existing account always continues as a login, even when the provider
                    // callback had chosen SIGNUP.
                    pendingAction = AuthAction.LOGIN;

                    // An account created by email stops here: the user is told to use email login,
                    // and the buttons switch to the email layout.
                    if(UserPrefs.getInstance().getUserInfo().getJoinPath().equals("email")){
                        hideLoading();
                        isProcessing = false;

                        DialogUtils.showAlert(SignUpActivity2.this, getResources().getString(R.string.activity_signup_email_login_alert_dialog_text) + "(" + UserPrefs.getInstance().getUserInfo().getEmail() + ")");
                        updateButtonVisibility(UserPrefs.getInstance().getUserInfo().getJoinPath());
                    }else{
                        // These two checks only log which provider is in use. Both paths go on to
                        // the same token verification below.
                        if (UserPrefs.getInstance().getUserInfo().getJoinPath().equals("google+") && UserPrefs.getInstance().getUserInfo().getJoinPath().equals(loginType)) {

                            HavanaLog.logDebugMsg(getClass().getSimpleName() + " login by google+");

                        } else if (UserPrefs.getInstance().getUserInfo().getJoinPath().equals("facebook") && UserPrefs.getInstance().getUserInfo().getJoinPath().equals(loginType)) {

                            HavanaLog.logDebugMsg(getClass().getSimpleName() + " login by facebook");
                        }
                        // The nonce stored in the user info is the Base64 value that
                        // verifyGoogleToken decodes.
                        verifyGoogleToken((UserPrefs.getInstance().getUserInfo().getNonce()));
                    }
                }else{
                    // A non-zero result while SIGNUP is pending lets the new-account flow go on.
                    // With LOGIN pending, the server message is shown and the flow ends.
                    if(pendingAction == AuthAction.SIGNUP){
                        verifyGoogleToken((UserPrefs.getInstance().getUserInfo().getNonce()));
                    }else{
                        hideLoading();
                        isProcessing = false;

                        DialogUtils.showAlert(this, response.getMessage());
                    }
                }
            }catch (JsonSyntaxException e){

                HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
                HavanaLog.logRootError("[" + request.getCreatedTime() + "] err : JsonSyntaxException / " + e.getMessage());

                hideLoading();
                isProcessing = false;

                DialogUtils.showAlert(this, getString(R.string.response_json_error));
            }
        } else if (request instanceof SignupRequest) {

            try{

                SignupResponse response = new Gson().fromJson(httpResponseText, SignupResponse.class);
                HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode + " / " + response.getResultCode());

                if (response.getResultCode() == 0) {

                    // The provider is recorded with the registration event, and "google+" is
                    // reported under the label "google_plus".
                    if(loginType.equals("facebook")){
                        AppsFlyerEvents.trackRegistration(this, "facebook", response.getEmail());
                    }else if(loginType.equals("google+")){
                        AppsFlyerEvents.trackRegistration(this, "google_plus", response.getEmail());
                    }

                    UserPrefs.getInstance().setUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().setEmail(this, response.getEmail());
                    // The stored password is the value sent in the request, which is encryptedId,
                    // not anything the server returned.
                    UserPrefs.getInstance().setPassword(this, ((SignupRequest) request).getPassword());
                    UserPrefs.getInstance().setJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().setName(this,response.getName());
                    UserPrefs.getInstance().setStatus(this,response.getStatus());
                    // A new account is flagged to see the tutorial. Returning users had it marked
                    // as viewed in the provider callback.
                    UserPrefs.getInstance().setShowTutorial(this, true);
                    ServerPrefs.getInstance().setSignupPoint(this, response.getSignupPoint());
                    ServerPrefs.getInstance().setMgmPoint(this,response.getMgmPoint());

                    // After signup, pendingAction is switched to LOGIN, so the next verification
                    // sends a LoginRequest and not a second signup.
                    pendingAction = AuthAction.LOGIN;
                    verifyGoogleToken(UserPrefs.getInstance().getUserInfo().getNonce()); //signup will also need to logged-in the user.

                }else{
                    // A rejected signup ends the flow and logs out of both providers, so the next
                    // attempt starts with no provider session.
                    hideLoading();
                    isProcessing = false;

                    // Logout from Facebook
                    LoginManager.getInstance().logOut();

                    // Logout from Google+
                    signOutGoogle();

                    DialogUtils.showAlert(this, response.getMessage());
                }
            }catch (JsonSyntaxException e){

                HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
                HavanaLog.logRootError("[" + request.getCreatedTime() + "] err : JsonSyntaxException / " + e.getMessage());

                hideLoading();
                isProcessing = false;

                // Logout from Facebook
                LoginManager.getInstance().logOut();

                // Logout from Google+
                signOutGoogle();

                DialogUtils.showAlert(this, getString(R.string.response_json_error));
            }

        } else if (request instanceof LoginRequest) {

            try{

                // The login reply is parsed as a JoinResponse.
                JoinResponse response = new Gson().fromJson(httpResponseText, JoinResponse.class);
                HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode + " / " + response.getResultCode());

                if (response.getResultCode() == 0) {

                    // EMAIL and PASSWORD are written to the app's private preferences file with
                    // commit, which writes synchronously, before the AppPrefs and UserPrefs
                    // setters below.
                    SharedPreferences sharedPrefs = getSharedPreferences(AppPrefs.prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("EMAIL", response.getEmail());
                    editor.putString("PASSWORD", ((LoginRequest) request).getPassword());
                    editor.commit();

                    // The join path, user code and name are stored in AppPrefs as well as in
                    // UserPrefs, so both preference stores hold the logged-in user.
                    AppPrefs.setJoinPath(this, response.getJoinPath());
                    AppPrefs.setUserCd(this, response.getUserCd());
                    AppPrefs.setName(this, response.getName());

                    UserPrefs.getInstance().setUserCd(this, response.getUserCd());
                    UserPrefs.getInstance().setEmail(this, response.getEmail());
                    UserPrefs.getInstance().setPassword(this, ((LoginRequest) request).getPassword());
                    UserPrefs.getInstance().setJoinPath(this, response.getJoinPath());
                    UserPrefs.getInstance().setName(this,response.getName());
                    UserPrefs.getInstance().setStatus(this,response.getStatus());

                    hideLoading();
                    isProcessing = false;

                    // The caller receives RESULT_OK with an intent whose action is "LOGINED", and
                    // then this screen closes.
                    Intent intent = new Intent();
                    intent.setAction("LOGINED");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    // A rejected login clears both provider sessions, the same as a rejected
                    // signup.
                    hideLoading();
                    isProcessing = false;

                    // Logout from Facebook
                    LoginManager.getInstance().logOut();

                    // Logout from Google+
                    signOutGoogle();

                    DialogUtils.showAlert(this, response.getMessage());
                }
            }catch (JsonSyntaxException e){

                HavanaLog.logErrorWithThrowable(getClass().getSimpleName() + " JsonSyntaxException", e);
                HavanaLog.logRootError("[" + request.getCreatedTime() + "] err : JsonSyntaxException / " + e.getMessage());

                hideLoading();
                isProcessing = false;

                // Logout from Facebook
                LoginManager.getInstance().logOut();

                // Logout from Google+
                signOutGoogle();

                DialogUtils.showAlert(this, getString(R.string.response_json_error));
            }
        }
    }

    /**
     * Runs for a non-success HTTP status, after the base class has handled it. It clears
     * isProcessing and both provider sessions, then shows the request code and the HTTP code with
     * the generic error text.
     */
    @Override
    public void onStatusResponse(ApiRequest request, int httpResponseCode, String httpResponseText, String errorMessage) {
        HavanaLog.logErrorMsg(getClass().getSimpleName() + " onRequestResultError : apiId=" + request.getCode() +
                ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText +
                ", errorMessage=" + errorMessage);

        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode);

        super.onStatusResponse(request, httpResponseCode, httpResponseText, errorMessage);

        isProcessing = false;

        // Logout from Facebook
        LoginManager.getInstance().logOut();

        // Logout from Google+
        signOutGoogle();

        DialogUtils.showAlert(this, getString(R.string.lock_activity_default_error_popup)+ " (" + request.getCode() + ", " + httpResponseCode + ")");
    }

    /**
     * Runs for a network failure and handles it the same way as a status error, but shows the
     * network error text instead of the codes.
     */
    @Override
    public void onNetworkError(ApiRequest request, int httpResponseCode, String httpResponseText, String errorCode, String errorMessage) {
        HavanaLog.logErrorMsg(getClass().getSimpleName() + " onRequestError : apiId=" + request.getCode() +
                ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode + ", httpResonseText=" + httpResponseText +
                ", errorMessage=" + errorMessage);
        HavanaLog.logRootError("[" + request.getCreatedTime() + "] err : " + errorCode + " / " + errorMessage);

        super.onNetworkError(request, httpResponseCode, httpResponseText, errorCode, errorMessage);

        isProcessing = false;

        // Logout from Facebook
        LoginManager.getInstance().logOut();

        // Logout from Google+
        signOutGoogle();

        DialogUtils.showAlert(this, getString(R.string.network_error));
    }

    /**
     * Sends only the user id, the timestamp type, its hash and the stored nonce, the nonce going
     * in the baseUrl field. The reply comes back to the JoinRequest branch of onResponse, which
     * decides between signup and login.
     */
    public void sendAccountCheckRequest(String userId) {

        JoinRequest joinRequest = new JoinRequest();
        joinRequest.setMethod("POST");
        joinRequest.setUserId(userId);
        joinRequest.setType(HavanaUtils.getUtcTimestamp(this));
        // Same hash rule as the other requests: SHA-256 of the created time joined with the type,
        // computed after setType.
        joinRequest.setHash(HavanaUtils.sha256Hex(joinRequest.getCreatedTime() + joinRequest.getType()));
        joinRequest.setBaseUrl(UserPrefs.getInstance().getUserInfo().getNonce());

        ApiClient apiClient = new ApiClient();
        apiClient.setListener(this);
        apiClient.setBaseUrl(AppPrefs.apiBaseUrl + joinRequest.getPath());
        apiClient.setSignRequests(true);
        apiClient.send(joinRequest);

        HavanaLog.logRootInfo("[" + joinRequest.getCreatedTime() + "] req : api " + joinRequest.getCode());
    }

    /**
     * Sends the same fields as sendSignUpRequest except the referrer and recommender values. The
     * reply is handled in the LoginRequest branch of onResponse.
     */
    public void sendLoginRequest(String email, String password, String name, String joinPath, String token, String baseUrl, String jws) {

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setMethod("POST");

        loginRequest.setPlatformCode("2");
        loginRequest.setUserId(email);
        loginRequest.setPassword(password);
        loginRequest.setName(name);
        loginRequest.setJoinPath(joinPath);

        loginRequest.setDeviceModel(DeviceInfoCollector.getInstance().getDeviceInfo().getModel());
        loginRequest.setOsVersion(DeviceInfoCollector.getInstance().getDeviceInfo().getRelease());
        loginRequest.setManufacturer(DeviceInfoCollector.getInstance().getDeviceInfo().getManufacturer());
        loginRequest.setFingerprint(DeviceInfoCollector.getInstance().getDeviceInfo().getFingerprint());
        loginRequest.setSerial(DeviceInfoCollector.getInstance().getDeviceInfo().getSerial());
        loginRequest.setAndroidId(DeviceInfoCollector.getInstance().getDeviceInfo().getAndroidId());
        loginRequest.setImei(DeviceInfoCollector.getInstance().getDeviceInfo().getDeviceId());
        loginRequest.setImsi(DeviceInfoCollector.getInstance().getDeviceInfo().getSubscriberId());
        loginRequest.setMcc(DeviceInfoCollector.getInstance().getDeviceInfo().getSimMcc());
        loginRequest.setMnc(DeviceInfoCollector.getInstance().getDeviceInfo().getSimMnc());
        loginRequest.setMsisdn(DeviceInfoCollector.getInstance().getDeviceInfo().getLine1Number());
        loginRequest.setAppVersionName(DeviceInfoCollector.getInstance().getDeviceInfo().getAppVersionName());
        loginRequest.setAppVersionCode(DeviceInfoCollector.getInstance().getDeviceInfo().getVersionCode());
        loginRequest.setGuid(DeviceInfoCollector.getInstance().getDeviceInfo().getGuid());
        loginRequest.setInstanceId(DeviceInfoCollector.getInstance().getDeviceInfo().getInstanceId());
        loginRequest.setUseLimitAdIdTracking("" + DeviceInfoCollector.getInstance().getDeviceInfo().isLimitAdTracking());
        loginRequest.setAdid(DeviceInfoCollector.getInstance().getDeviceInfo().getAdId());
        loginRequest.setUdid(DeviceInfoCollector.getInstance().getDeviceInfo().getHashedAdId());
        loginRequest.setGcmKey(DeviceInfoCollector.getInstance().getDeviceInfo().getGcmKey());
        loginRequest.setFcmKey(DeviceInfoCollector.getInstance().getDeviceInfo().getFcmKey());
        loginRequest.setCountry(DeviceInfoCollector.getInstance().getDeviceInfo().getCountry());
        loginRequest.setLanguage(DeviceInfoCollector.getInstance().getDeviceInfo().getLanguage());

        loginRequest.setToken(token);
        loginRequest.setBaseUrl(baseUrl);
        loginRequest.setJws(jws);

        loginRequest.setType(HavanaUtils.getUtcTimestamp(this));
        loginRequest.setHash(HavanaUtils.sha256Hex(loginRequest.getCreatedTime() + loginRequest.getType()));

        ApiClient apiClient = new ApiClient();
        apiClient.setListener(this);
        apiClient.setBaseUrl(AppPrefs.apiBaseUrl + loginRequest.getPath());
        apiClient.setSignRequests(true);
        apiClient.send(loginRequest);

        HavanaLog.logRootInfo("[" + loginRequest.getCreatedTime() + "] req : api " + loginRequest.getCode());
    }

    /**
     * Runs when the base client could not parse the reply. It clears isProcessing, logs out of
     * both providers and shows the JSON error text.
     */
    @Override
    public void onParseError(ApiRequest request, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onRequestResultFailure : apiId=" + request.getCode() +
                ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode +
                ", httpResonseText=" + httpResponseText);

        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode);

        super.onParseError(request, httpResponseCode, httpResponseText);

        isProcessing = false;

        // Logout from Facebook
        LoginManager.getInstance().logOut();

        // Logout from Google+
        signOutGoogle();

        DialogUtils.showAlert(this, getString(R.string.response_json_error));
    }

    /**
     * Logs with the marker -8888. The alert text is the message field of the body parsed as a
     * BaseResponse, and this path does not log out of the providers.
     */
    @Override
    public void onSessionError(ApiRequest request, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onRequestResultServerUpdate : apiId=" + request.getCode() +
                ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode +
                ", httpResonseText=" + httpResponseText);

        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode  + " / -8888");

        super.onSessionError(request, httpResponseCode, httpResponseText);

        isProcessing = false;

        HavanaUtils.showMessageDialog(this, new Gson().fromJson(httpResponseText, BaseResponse.class).getMessage());
    }

    /**
     * Logs with the marker -9999 and shows the force-update dialog with false, leaving the
     * provider sessions as they are.
     */
    @Override
    public void onAccountError(ApiRequest request, int httpResponseCode, String httpResponseText) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onRequestResultClientUpdate : apiId=" + request.getCode() +
                ", requestId=" + request.getCreatedTime() + ", httpResponseCode=" + httpResponseCode +
                ", httpResonseText=" + httpResponseText);

        HavanaLog.logRootInfo("[" + request.getCreatedTime() + "] res : " + httpResponseCode  + " / -9999");

        super.onAccountError(request, httpResponseCode, httpResponseText);

        isProcessing = false;

        HavanaUtils.showForceUpdateDialog(this, false);
    }

    /**
     * Sends each result on by request code: 9001 to Google result handling, the Facebook code to
     * callbackManager, and 9003 or 9004 from the email screens. An email screen that returns
     * RESULT_OK passes its data to the caller and finishes; any other result refreshes the buttons
     * from the stored join path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onActivityResult : requestCode=" + requestCode +
                ", resultCode=" + resultCode + ", data=" + data);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else if (requestCode == facebookRequestCode) {
            // Without this forwarding, the FacebookCallback registered in onCreate would never
            // receive the login result.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 9003) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);

                finish();
            } else {
                updateButtonVisibility(UserPrefs.getInstance().getUserInfo().getJoinPath());
            }
        }else if (requestCode == 9004) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);

                finish();
            } else {
                updateButtonVisibility(UserPrefs.getInstance().getUserInfo().getJoinPath());
            }
        }
    }

    /**
     * Only logs. Because enableAutoManage routes failures here, a failed connection leaves
     * googleApiClient disconnected, and signOutGoogle then does nothing.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " fail to connect to google+ api : " + connectionResult);
        HavanaLog.logRootError("fail to connect to google+ api : " + connectionResult);
    }

    /**
     * The order matters: the content view comes first so the agreement text and image group can be
     * found, the Facebook SDK is initialised before a LoginButton is created, and callbackManager
     * is registered before any result can arrive. The initial button layout comes last because it
     * needs every button view to be assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        setupAgreementText();
        adjustTutorialImageHeight();

        // Facebook SDK initialization
        FacebookSdk.sdkInitialize(getApplicationContext());

        // This LoginButton is never added to the layout. The visible Facebook view forwards its
        // clicks to it through performClick, so the SDK runs its login with the email read
        // permission.
        facebookLoginButton = new LoginButton(this);

        // The request code is read right after creation so onActivityResult can recognise Facebook
        // results.
        facebookRequestCode = facebookLoginButton.getRequestCode();
        facebookLoginButton.setReadPermissions("email");

        facebookButton = findViewById(R.id.login_button);
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                facebookLoginButton.performClick();
                AnalyticsTracker.getInstance().sendEvent(SignUpActivity2.this, "SignUpActivity", "Facebook", "Facebook label", 1L);
            }
        });

        // Log out of Facebook
        LoginManager.getInstance().logOut();

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token string is kept in the shared token field, which the later
                // signup or login request sends.
                token = loginResult.getAccessToken().getToken();

                // The profile is fetched asynchronously with the fields set below. The callback
                // then runs the same empty, same or different stored-email branching as the Google
                // flow.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        HavanaLog.logVerbose(SignUpActivity2.class.getSimpleName() + " " + response.toString());

                        userInfo = jsonObject;
                        if (userInfo == null) {
                            // the Graph request failed (no network): no profile to sign in with
                            DialogUtils.showAlert(SignUpActivity2.this, getString(R.string.network_error));
                            return;
                        }

                        try {
                            // JSONObject.getString throws when the email field is missing, for
                            // example when the email permission was not granted. That sends the
                            // flow into the catch block below.
                            email = userInfo.getString("email");
                            // The Facebook id, not the email, is hashed to make the password for
                            // this provider.
                            encryptedId = HavanaUtils.sha256Hex(userInfo.getString("id"));
                            userName = userInfo.getString("name");
                            loginType = "facebook";

                            // Same three-way decision as for Google: empty stored email means
                            // SIGNUP, the same email means LOGIN, and a different email shows an
                            // alert.
                            if (UserPrefs.getInstance().getUserInfo().getEmail().equals("")) {

                                if (isProcessing) {
                                    DialogUtils.showAlert(SignUpActivity2.this, getString(R.string.already_processing));
                                }
                                else {
                                    isProcessing = true;
                                    pendingAction = AuthAction.SIGNUP;
                                    showLoading("");
                                    sendAccountCheckRequest(email);
                                }

                            } else {

                                if (UserPrefs.getInstance().getUserInfo().getEmail().equals(email)) {

                                    AppPrefs.setTutorialViewed(SignUpActivity2.this, true);

                                    if (isProcessing) {
                                        DialogUtils.showAlert(SignUpActivity2.this, getString(R.string.already_processing));
                                    }
                                    else {
                                        isProcessing = true;
                                        pendingAction = AuthAction.LOGIN;
                                        showLoading("");
                                        sendAccountCheckRequest(email);
                                    }
                                } else {
                                String text = String.format(getString(R.string.try_to_login_different_google_account), UserPrefs.getInstance().getUserInfo().getEmail());
                                DialogUtils.showAlert(SignUpActivity2.this, text);
                                }
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();

                            HavanaLog.logRootError("SignUpActivity FacebookCallback response = " + response.toString());
                            HavanaLog.logRootErrorWithThrowable("SignUpActivity FacebookCallback JSONException :", e);

                            DialogUtils.showAlert(SignUpActivity2.this, getString(R.string.activity_signup_facebook_get_email_error));
                            // Without an email this provider cannot be used, so the Facebook
                            // button is hidden and the user has to choose another method.
                            facebookButton.setVisibility(View.GONE);
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Nothing needs resetting here, because isProcessing is set only after the profile
            // request succeeds.
            @Override
            public void onCancel() {

            }

            // Only logs, so the user stays on the screen without an alert.
            @Override
            public void onError(FacebookException exception) {
                HavanaLog.logDebugMsg(SignUpActivity2.class.getSimpleName() + " " + exception.getMessage());
                HavanaLog.logRootError("SignUpActivity FacebookCallback exception = " + exception.getMessage());
            }
        });

        googleButton = findViewById(R.id.sign_in_button);
        googleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                signInWithGoogle();
                AnalyticsTracker.getInstance().sendEvent(SignUpActivity2.this, "SignUpActivity", "Google+", "Google+ label", 1L);
            }
        });

        // Google+ SDK initialization
        googleSignInButton = new SignInButton(this);
        // The real SignInButton is kept hidden inside the visible container. Taps reach
        // signInWithGoogle through the container's own listener.
        googleSignInButton.setVisibility(View.GONE);
        ((ViewGroup) googleButton).addView(googleSignInButton);

        // requestEmail is needed so that GoogleSignInAccount.getEmail returns the address used as
        // the id and the name.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the client with the activity lifecycle and
        // reports failures to onConnectionFailed on this activity.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        emailSignUpButton = findViewById(R.id.customEmailLogin);
        emailSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the device has no stored email or no stored join path, the email sign-up
                // screen opens with code 9003; otherwise the email login screen opens with code
                // 9004.
                if(UserPrefs.getInstance().getUserInfo().getEmail().equals("") || UserPrefs.getInstance().getUserInfo().getJoinPath().equals("")){
                    Intent myIntent = new Intent(SignUpActivity2.this, EmailSignUpActivity.class);
                    startActivityForResult(myIntent, 9003);
                    AnalyticsTracker.getInstance().sendEvent(SignUpActivity2.this, "SignUpActivity", "Email", "Email Singup", 1L);
                }else{
                    Intent myIntent = new Intent(SignUpActivity2.this, LoginActivity2.class);
                    startActivityForResult(myIntent, 9004);
                    AnalyticsTracker.getInstance().sendEvent(SignUpActivity2.this, "SignUpActivity", "Email", "Email Login", 1L);
                }
            }
        });

        // The literal always equals itself, so the email login link is always set up.
        if("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")) {
            emailLoginButton = (TextView) findViewById(R.id.email_login_button);

            String part1 = getString(R.string.email_signup_user);
            String part2 = getString(R.string.email_login_text);

            SpannableString ss = new SpannableString(part1 + " " + part2);
            // The underline starts after part1 and the space, while the colour starts at part1's
            // length and so includes the space. For example, if part1 has length 10, the underline
            // covers index 11 to the end and the colour covers index 10 to the end.
            ss.setSpan(new UnderlineSpan(), part1.length() + 1, ss.length(), 0);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.email_login_button)), part1.length(), ss.length(), 0);
            emailLoginButton.setText(ss);
            emailLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(SignUpActivity2.this, LoginActivity2.class);
                    startActivityForResult(myIntent, 9004);
                }
            });
        }

        // loginType starts as the stored join path. Provider callbacks overwrite it later, and
        // onResponse compares against it.
        loginType = UserPrefs.getInstance().getUserInfo().getJoinPath();

        // Only the three known join paths give a specific layout. Any other stored value is
        // treated like a fresh device.
        if(loginType.equals("email") || loginType.equals("google+") || loginType.equals("facebook")){
            updateButtonVisibility(loginType);

            if(loginType.equals("email")){
                // Users who joined by email get an alert showing their stored email address,
                // pointing them to email login.
                DialogUtils.showAlert(SignUpActivity2.this, getResources().getString(R.string.activity_signup_email_login_alert_dialog_text) + "(" + UserPrefs.getInstance().getUserInfo().getEmail() + ")");
            }
        }else {
            updateButtonVisibility("");
        }
    }

    /**
     * This and the following lifecycle overrides only log before calling the base class.
     */
    @Override
    protected void onDestroy() {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onStop");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        HavanaLog.logDebugMsg(getClass().getSimpleName() + " onWindowFocusChanged = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * NONE means no request is waiting. LOGIN and SIGNUP tell verifyGoogleToken's onPostExecute
     * which request to send after the JWS arrives.
     */
    private enum AuthAction {
        NONE, LOGIN, SIGNUP
    }
}
