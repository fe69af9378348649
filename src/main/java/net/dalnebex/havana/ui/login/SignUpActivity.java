/*
 * Runs the sign-up screen, where a user joins or logs in with Facebook, Google or email and the
 * result goes back to the activity that opened it. A Facebook login triggers a Graph profile
 * request, and a Google login returns its account through onActivityResult. Either one then goes
 * to signUpWithServer, or, when the intent names an existing account id in joinPathId, straight to
 * loginAndFinish. The server reply comes back through onSuccess or onFailure. loginAndFinish
 * stores the credentials in shared preferences and finishes with RESULT_OK, while failures sign
 * the user out of both providers and reset the buttons.
 */
package net.dalnebex.havana.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import java.util.Random;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.analytics.AppsFlyerEvents;
import net.dalnebex.havana.gcm.AnalyticsTracker;
import net.dalnebex.havana.ui.setting.SettingsAgreementActivity;
import net.dalnebex.havana.ui.setting.SettingsPrivacyActivity;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.request.RequestSignup;
import net.dalnebex.havanacore.response.ResponseSignup;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SignUpActivity";
    /**
     * Request code for the Google sign-in intent; onActivityResult tells results apart only by
     * comparing codes, so it must differ from the email, login and Facebook codes.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient googleApiClient;
    /**
     * Set by handleGoogleSignInResult; on the Google path it serves as the email, the password and
     * the nickname.
     */
    private String googleEmail;

    private CallbackManager callbackManager;
    /**
     * Request codes for EmailSignUpActivity and LoginActivity2, matched in onActivityResult.
     */
    private static int emailSignUpRequestCode = 9003;
    private static int loginRequestCode = 9004;
    /**
     * A LoginButton that is never added to the layout; the visible facebookLoginButton view
     * forwards its clicks to it through performClick.
     */
    private LoginButton facebookLoginManager;
    private View facebookLoginButton;
    private View googleSignInContainer;
    private View emailLoginButton;
    private TextView emailLoginLink;
    /**
     * Taken from the hidden LoginButton in onCreate so onActivityResult can pass Facebook results
     * to callbackManager.
     */
    private int facebookRequestCode;
    /**
     * Holds the Graph profile after a Facebook login and is set to null on every Google result;
     * loginAndFinish uses its being non-null to choose the Facebook fields over googleEmail.
     */
    private JSONObject facebookUserInfo;

    private ApiRequester authRequest;
    /**
     * Created in signUpWithServer, so onSuccess only works for replies to requests sent from
     * there.
     */
    private Gson gson;

    private SignInButton googleSignInButton;
    /**
     * Filled from the launching intent at the end of onCreate, and empty when the extra is absent.
     * A non-empty joinPathId means the account already exists, so provider logins compare against
     * it instead of signing up.
     */
    String joinPath = "";
    String joinPathId = "";

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 212dp at density
     * 2.0 gives 424.5, which becomes 424.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void replaceUrlSpan(SpannableStringBuilder spannableStringBuilder, final URLSpan urlSpan) {
        // Start, end and flags must be read while the URLSpan is still attached, because a span
        // that has been removed no longer has a position in the builder.
        final int start = spannableStringBuilder.getSpanStart(urlSpan);
        final int end = spannableStringBuilder.getSpanEnd(urlSpan);
        final int flags = spannableStringBuilder.getSpanFlags(urlSpan);
        final Activity activity = this;
        // Clicks open the in-app terms or privacy screen, passing it the URL and a title. A URL
        // that matches neither setting does nothing on click.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = urlSpan.getURL();
                if (url.equals(AppPrefs.getTermUrl())) {
                    Intent i = new Intent(activity, SettingsAgreementActivity.class);
                    i.putExtra("url", url);
                    i.putExtra("title", getString(R.string.term_of_use_text));
                    startActivity(i);
                } else if (url.equals(AppPrefs.getPrivacyUrl())) {
                    Intent i = new Intent(activity, SettingsPrivacyActivity.class);
                    i.putExtra("url", url);
                    i.putExtra("title", getString(R.string.privacy_policy_text));
                    startActivity(i);
                }
            }
        };
        // The new span covers the same range with the same flags, so the visible link text stays
        // the same.
        spannableStringBuilder.setSpan(clickableSpan, start, end, flags);
        spannableStringBuilder.removeSpan(urlSpan);
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        HavanaLog.logDebugSubTagged(TAG, "handleSignInResult:" + result.isSuccess());
        // Clearing the Facebook profile makes loginAndFinish use googleEmail for this attempt,
        // even if a Facebook login happened earlier.
        facebookUserInfo = null;
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            googleEmail = acct.getEmail();
            HavanaLog.logDebugSubTagged(TAG, "onConnected: " + googleEmail);
            // joinPathId is non-empty only when the caller passed an existing account id. In that
            // case no server sign-up is sent; the chosen Google email must equal that id.
            if (!TextUtils.isEmpty(joinPathId)) {
                // need to check origin
                if (googleEmail.equals(joinPathId)) {
                    AppPrefs.setTutorialViewed(SignUpActivity.this, true);
                    // Logs in locally with zero sign-up and MGM points, because no server call was
                    // made.
                    loginAndFinish("0", "0");
                } else {
                    String msg = String.format(getString(R.string.try_to_login_different_google_account), joinPathId);
                    DialogUtils.showAlert(SignUpActivity.this, msg);
                }
            } else {
                signInWithGoogleAccount();
            }
        } else {
            HavanaLog.logDebugMsg("google+ getStatusCode = " + result.getStatus().getStatusCode() + ", getStatusMessage = " + result.getStatus().getStatusMessage());
            HavanaLog.logRootError(TAG + " google+ getStatusCode = " + result.getStatus().getStatusCode() + ", getStatusMessage = " + result.getStatus().getStatusMessage());
            // On a failed or cancelled Google result the buttons are reset and the client is
            // signed out, so the next attempt starts clean.
            showSignUpButtons(false);
            signOutGoogle();
        }
    }

    /**
     * Chooses credentials by provider: Facebook uses its email, its user id as the password and
     * its name, while Google uses the email for all three. Only the SHA-256 hex of the password is
     * stored. The points are handed back to the caller in the result intent.
     */
    private void loginAndFinish(String signupPoint, String mgmPoint) {
        HavanaLog.logDebug("requestLogin");
        SharedPreferences prefs = getSharedPreferences(AppPrefs.prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            String email = "";
            String password = "";
            String nickname = "";
            if (facebookUserInfo != null) {
                // getString throws JSONException when a key is missing. The catch below then skips
                // storing and finishing, so the activity stays open.
                email = facebookUserInfo.getString("email");
                password = facebookUserInfo.getString("id");
                nickname = facebookUserInfo.getString("name");
            } else {
                email = googleEmail;
                password = googleEmail;
                nickname = googleEmail;
            }

            editor.putString("EMAIL", email);
            editor.putString("PASSWORD", AppPrefs.sha256Hex(password));
            editor.putString("NICKNAME", nickname);
            // commit writes synchronously, so the stored credentials are in place before finish
            // returns control to the caller.
            editor.commit();

            HavanaLog.logErrorMsg("requestLogin Activity.RESULT_OK");
            Intent result = new Intent();
            result.putExtra("SIGNUP_POINT", signupPoint);
            result.putExtra("MGM_POINT", mgmPoint);
            setResult(Activity.RESULT_OK, result);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * signup
     */
    private void signUpWithServer(String email, String password, String gender, String age, String nickname, String joinPath) {
        // The listener is this activity, so the server reply arrives in onSuccess or onFailure;
        // gson must exist before onSuccess parses it.
        authRequest = new ApiRequester();
        authRequest.setListener(this);
        gson = new Gson();

        // The result is set to OK before the request is sent. onFailure, or a "failure" reply,
        // later overrides it with RESULT_CANCELED.
        setResult(Activity.RESULT_OK);

        String adCode = AppPrefs.getAdCode(SignUpActivity.this);
        String phoneNumber = AppPrefs.getPhoneNumber(SignUpActivity.this);
        String nowUtc = HavanaUtils.getUtcTimestamp(this);

        RequestSignup request = new RequestSignup();
        request.setAge(age);
        // The raw password is never sent: both the password and its confirmation are its SHA-256
        // hex.
        request.setPassword(AppPrefs.sha256Hex(password));
        request.setPasswordConfirm(AppPrefs.sha256Hex(password));
        request.setGender(gender);
        request.setUserId(email);
        request.setDeviceUdid(AppPrefs.getAdCode(this));
        request.setAdId(AppPrefs.getAdId(this));
        request.setInterest("");
        request.setRegion("");
        request.setName(nickname);
        request.setInviteCode(AppPrefs.getDeviceId(this));
        request.setMarketingCode(AppPrefs.getMacAddress(this));
        request.setDeviceId(AppPrefs.getAndroidId(this));
        request.setDeviceManufacturer(AppPrefs.getManufacturer());
        request.setDeviceFingerprint(AppPrefs.getFingerprint());
        request.setDeviceSerial(AppPrefs.getSerial());
        Random rand = new Random();
        // nextInt(100000) gives 0 to 99999 for the ad code, and nextInt(8) below gives 0 to 7 for
        // the action type code.
        int randNum = rand.nextInt(100000);
        request.setTimestamp(nowUtc);
        request.setAdCode("" + randNum);
        request.setActionTypeCode(""+rand.nextInt(8));
        request.setReferrerPath(AdPreferences.getReferer(this));

        request.setDeviceModel(AppPrefs.getModel());
        request.setOsVersion(AppPrefs.getOsVersion());
        request.setAppVersion(AppPrefs.getVersionName(this));
        request.setCarrier(AppPrefs.getCarrierName(this));

        // The hash is built from the timestamp set above, so the timestamp must be set first.
        request.setHash(HavanaUtils.buildSecureToken(request.getTimestamp()));

        request.setRecommenderCode(AdPreferences.getRecommendCd(this));
        // Uses the parameter, which is "google+" or "facebook" from the callers, not the joinPath
        // field.
        request.setJoinPath(joinPath);

        authRequest.setUrlAndPost(request.getUrl(), true);

        authRequest.send(request);
    }

    @Override
    public void onFailure(int errorCode, String error) {
        // A transport or server error cancels the attempt and logs out of both Facebook and
        // Google, so the user can pick an account again.
        DialogUtils.showAlert(SignUpActivity.this, error);
        HavanaLog.logDebug("onRequestInfoFail errorCode = " + errorCode + ", errorMsg = " + error);
        setResult(Activity.RESULT_CANCELED);
        LoginManager.getInstance().logOut();
        signOutGoogle();
    }

    @Override
    public void onSuccess(RequestBase request, String response) {
        // Only sign-up replies are handled; any other request type is ignored.
        if (request instanceof RequestSignup) {
            ResponseSignup res = gson.fromJson(response, ResponseSignup.class);
            // The result has three handled values. "joined" is a new account, recorded per
            // provider and then logged in. "authenticated" means the id already exists and the
            // credentials matched, so it logs in with a toast. "failure" means the id exists but
            // login failed, so it alerts and cancels. Any other value leaves the screen unchanged.
            if ("joined".contentEquals(res.getResult())) {
                String type = res.getJoinPath();
                if ("facebook".contentEquals(type)) {
                    AppsFlyerEvents.trackRegistration(this, "facebook", res.getUserId());
                } else if ("google+".contentEquals(type)) {
                    AppsFlyerEvents.trackRegistration(this, "google_plus", res.getUserId());
                }
                loginAndFinish(res.getSignupPoint(), res.getMgmPoint());
            } else if ("authenticated".contentEquals(res.getResult())) {
                AppPrefs.setTutorialViewed(SignUpActivity.this, true);
                Toast.makeText(SignUpActivity.this, getString(R.string.signup_exist_id_text), Toast.LENGTH_SHORT).show();
                loginAndFinish(res.getSignupPoint(), res.getMgmPoint());
            } else if ("failure".contentEquals(res.getResult())) {
                // The alert text is filled with the server's join path and user id.
                String message = String.format(getString(R.string.signup_exist_id_but_pw_fail), res.getJoinPath(), res.getUserId());
                DialogUtils.showAlert(SignUpActivity.this, message);
                setResult(Activity.RESULT_CANCELED);
                LoginManager.getInstance().logOut();
                signOutGoogle();
            }
        }
    }

    /**
     * Always makes the Google container visible, whatever isShow is, then reapplies the
     * restrictions that follow from joinPath.
     */
    private void showSignUpButtons(boolean isShow) {
        googleSignInContainer.setVisibility(View.VISIBLE);
        updateButtonVisibility(joinPath);
    }

    private void updateButtonVisibility(String joinPath) {
        // A null or empty joinPath leaves every button as it is. Each known path keeps only the
        // matching provider's button visible, and the email path also shows the email button.
        if (joinPath != null && joinPath.length() > 0) {
            if ("facebook".contentEquals(joinPath)) {
                googleSignInContainer.setVisibility(View.GONE);
                emailLoginButton.setVisibility(View.GONE);
                // The second comparison is between equal literals, so this block always runs.
                // emailLoginLink is assigned under the same condition in onCreate, so it is set by
                // the time this runs.
                if ("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")) {
                    emailLoginLink.setVisibility(View.GONE);
                }
            } else if ("google+".contentEquals(joinPath)) {
                facebookLoginButton.setVisibility(View.GONE);
                emailLoginButton.setVisibility(View.GONE);
                if ("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")) {
                    emailLoginLink.setVisibility(View.GONE);
                }
            } else if ("email".contentEquals(joinPath)) {
                facebookLoginButton.setVisibility(View.GONE);
                googleSignInContainer.setVisibility(View.GONE);
                if ("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")) {
                    emailLoginButton.setVisibility(View.VISIBLE);
                    emailLoginLink.setVisibility(View.GONE);
                }
            }
        }
    }

    private void adjustTutorialImageHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Uses the full display height in pixels. For example, 1920 at density 2.0 leaves 1920 −
        // 424 = 1496 for the image group.
        int height = size.y;

        FrameLayout tutorialImage = (FrameLayout) findViewById(R.id.tutorial_image_grp);
        tutorialImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        tutorialImage.getLayoutParams().height = height - dpToPx(212f);
        // Changing the LayoutParams fields has no effect until a new layout is requested.
        tutorialImage.requestLayout();
    }

    private void setupAgreementText() {
        TextView agreement = (TextView) findViewById(R.id.activity_signup_agreement);
        agreement.setLinksClickable(true);
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // The format string receives four pieces: an opening tag for the terms link, its closing
        // tag, an opening tag for the privacy link, and its closing tag. Html.fromHtml then turns
        // the anchors into URLSpans.
        String termOfUse = "<b><a href=\"" + AppPrefs.getTermUrl() + "\">";
        String privacyPolicy = "<b><a href=\"" + AppPrefs.getPrivacyUrl() + "\">";
        CharSequence text = Html.fromHtml(String.format(getString(R.string.activity_signup_agreement), termOfUse, "</a></b>", privacyPolicy, "</a></b>"));
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
        // getSpans returns a separate array, so spans can be swapped inside the loop without
        // disturbing the iteration.
        URLSpan[] urlSpans = strBuilder.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            replaceUrlSpan(strBuilder, urlSpan);
        }
        agreement.setText(strBuilder);
    }

    private void signInWithGoogleAccount() {
        // Google accounts are registered with the email as the password and the nickname, and with
        // an age of "0" and no gender.
        signUpWithServer(googleEmail, googleEmail, "", "0", googleEmail, "google+");
        showSignUpButtons(true);
    }

    private void startGoogleSignIn() {

        // Signing out first clears any account chosen before, so the sign-in intent asks the user
        // to pick an account again.
        if (googleApiClient.isConnected())
            Auth.GoogleSignInApi.signOut(googleApiClient);

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOutGoogle() {
        // Does nothing while the client is disconnected; in that case the buttons are not reset
        // here.
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            // Runs only after the sign-out completes, which puts the buttons back
                            // according to joinPath.
                            showSignUpButtons(false);
                        }
                    });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HavanaLog.logDebugSubTagged(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // A null or unsuccessful result is handled in handleGoogleSignInResult through
            // isSuccess.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }

        else if (requestCode == facebookRequestCode) {
            // Passing the result to callbackManager is what triggers the FacebookCallback
            // registered in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == emailSignUpRequestCode) {
            // When email sign-up succeeds, its points are copied into this activity's result. If
            // no data came back, an empty intent is returned; a cancelled sign-up leaves this
            // screen open.
            if (resultCode == Activity.RESULT_OK) {
                Intent result = new Intent();
                if (data != null) {
                    result.putExtra("SIGNUP_POINT", data.getStringExtra("SIGNUP_POINT"));
                    result.putExtra("MGM_POINT", data.getStringExtra("MGM_POINT"));
                }
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        } else if (requestCode == loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Only logs the error. The Google button stays visible, and a later tap starts sign-in on a
     * client that is not connected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        HavanaLog.logDebugSubTagged(TAG, "onConnectionFailed:" + connectionResult);
        HavanaLog.logRootError(TAG + " onConnectionFailed:" + connectionResult);
    }

    /***********************************************************
     * Override methods
     ***********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the helpers below look up their views.
        setContentView(R.layout.activity_signup);

        setupAgreementText();
        adjustTutorialImageHeight();

        // The SDK is initialised before the LoginButton is built, because the button is created
        // right after.
        FacebookSdk.sdkInitialize(getApplicationContext());

        facebookLoginManager = new LoginButton(this);
        facebookRequestCode = facebookLoginManager.getRequestCode();
        facebookLoginManager.setReadPermissions("email");

        facebookLoginButton = findViewById(R.id.login_button);
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginManager.performClick();
                AnalyticsTracker.getInstance().sendEvent(SignUpActivity.this, TAG, "Facebook", "Facebook label", 1L);
            }
        });

        // An "EXIT" extra clears any Facebook session that is still active, so the next Facebook
        // tap asks the user to log in.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            LoginManager.getInstance().logOut();
        }

        // The callback is registered on the shared LoginManager, which the hidden LoginButton
        // uses, and it receives results through callbackManager.onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                HavanaLog.logDebugSubTagged(TAG, "token = " + loginResult.getAccessToken().toString());
                HavanaLog.logDebugSubTagged(TAG, "UserID = " + loginResult.getAccessToken().getUserId());

                //check email functionality
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        HavanaLog.logVerboseTagged(TAG, response.toString());
                        facebookUserInfo = object;
                        // A null object means the Graph request failed, so there is no profile to
                        // sign in with and the alert is shown.
                        if (facebookUserInfo == null) {
                            // the Graph request failed (no network): no profile to sign in with
                            DialogUtils.showAlert(SignUpActivity.this, getString(R.string.network_error));
                            return;
                        }
                        try {
                            String email = facebookUserInfo.getString("email");
                            String nickname = facebookUserInfo.getString("name");
                            String facebookUserId = facebookUserInfo.getString("id");
                            // Same rule as the Google path: with a known account id, the Facebook
                            // email must match it and the user logs in locally with zero points.
                            if (!TextUtils.isEmpty(joinPathId)) {
                                if (email.equals(joinPathId)) {
                                    AppPrefs.setTutorialViewed(SignUpActivity.this, true);
                                    loginAndFinish("0", "0");
                                } else {
                                    String msg = String.format(getString(R.string.try_to_login_different_google_account), joinPathId);
                                    DialogUtils.showAlert(SignUpActivity.this, msg);
                                }
                            } else {
                                // For Facebook, the user id acts as the password, and age "0" and
                                // an empty gender are sent.
                                signUpWithServer(email, facebookUserId, "", "0", nickname, "facebook");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            HavanaLog.logRootError(TAG + " FacebookCallback response = " + response.toString());
                            HavanaLog.logRootErrorWithThrowable(TAG + " FacebookCallback JSONException :", e);
                            DialogUtils.showAlert(SignUpActivity.this, getString(R.string.activity_signup_facebook_get_email_error));
                            facebookLoginButton.setVisibility(View.GONE);
                        }
                    }
                });
                Bundle params = new Bundle();
                params.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(params);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                HavanaLog.logDebugSubTagged(TAG, exception.getMessage());
                HavanaLog.logRootError(TAG + " FacebookCallback exception = " + exception.getMessage());
            }
        });

        googleSignInContainer = findViewById(R.id.sign_in_button);
        googleSignInContainer.setOnClickListener(new View.OnClickListener() {

            // Button listeners
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
                AnalyticsTracker.getInstance().sendEvent(SignUpActivity.this, TAG, "Google+", "Google+ label", 1L);
            }
        });

        // The SDK's SignInButton is added to the container but hidden; the container itself takes
        // the clicks.
        googleSignInButton = new SignInButton(this);
        googleSignInButton.setVisibility(View.GONE);
        ((ViewGroup) googleSignInContainer).addView(googleSignInButton);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        @SuppressWarnings("deprecation")
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and reports
        // unresolved errors to onConnectionFailed.
        googleApiClient = builder.enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        emailLoginButton = findViewById(R.id.customEmailLogin);
        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no known account id the button opens email sign-up; otherwise it opens the
                // login screen for that id with "id_exist" set.
                if (joinPathId.contentEquals("")) {
                    Intent intent = new Intent(SignUpActivity.this, EmailSignUpActivity.class);
                    startActivityForResult(intent, emailSignUpRequestCode);
                    AnalyticsTracker.getInstance().sendEvent(SignUpActivity.this, TAG, "Email", "Email Singup", 1L);
                } else {
                    Intent it = new Intent(SignUpActivity.this.getApplicationContext(), LoginActivity2.class);
                    it.putExtra("join_path_id", joinPathId);
                    it.putExtra("id_exist", true);
                    startActivityForResult(it, loginRequestCode);
                    AnalyticsTracker.getInstance().sendEvent(SignUpActivity.this, TAG, "Email", "Email Login", 1L);
                }
            }
        });
        if ("indonesia".contentEquals("thailand") || "indonesia".contentEquals("indonesia")) {
            emailLoginLink = (TextView) findViewById(R.id.email_login_button);
            String prompt = getString(R.string.email_signup_user);
            String loginText = getString(R.string.email_login_text);
            SpannableString spanStr = new SpannableString(prompt + " " + loginText);
            // The underline starts after the separating space, while the colour starts at the
            // space. For example, the prompt "Ab" and the link "Cd" give "Ab Cd": the colour
            // covers indices 2 to 5 and the underline covers 3 to 5.
            spanStr.setSpan(new UnderlineSpan(), prompt.length() + 1, spanStr.length(), 0);
            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.email_login_button)), prompt.length(), spanStr.length(), 0);
            emailLoginLink.setText(spanStr);
            emailLoginLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(SignUpActivity.this.getApplicationContext(), LoginActivity2.class);
                    // The join path id is passed only when one was supplied. Otherwise
                    // LoginActivity2 opens with no extras.
                    if (!joinPathId.contentEquals("")) {
                        it.putExtra("join_path_id", joinPathId);
                        it.putExtra("id_exist", true);
                    }
                    startActivityForResult(it, loginRequestCode);
                }
            });
        }

        // The extras are read after every view is wired, so updateButtonVisibility can hide them.
        // The click listeners read joinPathId at click time, so they see these values.
        Intent it = getIntent();
        if (it != null) {
            joinPath = it.hasExtra("join_path") ? it.getStringExtra("join_path") : "";
            joinPathId = it.hasExtra("join_path_id") ? it.getStringExtra("join_path_id") : "";
            updateButtonVisibility(joinPath);
            // An email join path warns the user and shows the existing id in parentheses.
            if("email".contentEquals(joinPath)) {
                String message = getResources().getString(R.string.activity_signup_email_login_alert_dialog_text);
                DialogUtils.showAlert(this, message + "(" + joinPathId + ")");
            }
        }
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the base class behaviour.
        super.onResume();
    }

}
