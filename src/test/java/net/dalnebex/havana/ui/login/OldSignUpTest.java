/*
 * Checks the older sign-up screen, SignUpActivity, and the older login helper against the stub
 * server. With join extras, the screen opens with an alert that names the stored account. Without
 * them, a Google account pick signs up and returns the sign-up points. The Facebook path is driven
 * through facebookLogin, which sets an access token and feeds the login result back. The refusal
 * and no-network alerts are then read from the latest dialog.
 */
package net.dalnebex.havana.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.facebook.AccessToken;
import java.util.Arrays;
import com.afollestad.materialdialogs.MaterialDialog;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.stubserver.Ledger;
import net.dalnebex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class OldSignUpTest {
    /** The old sign-up screen, with and without extras, signs up through request_signup; the old login helper logs in. */
    @Test public void oldSignUpScreenAndLoginHelperReachServer() throws Exception {
        Intent known = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
            .putExtra("join_path", "email").putExtra("join_path_id", "known@example.com");
        Robolectric.buildActivity(SignUpActivity.class, known).setup();
        String text = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        assertTrue(text, text.endsWith("(known@example.com)"));

        SignUpActivity act = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String email = "old9@example.com";
        // Adding the account to AccountManager lets the Google picker result name this e-mail.
        shadowOf(AccountManager.get(act)).addAccount(new Account(email, "com.google"));
        act.findViewById(R.id.sign_in_button).performClick();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // The pick intent itself is returned as the result data, which is where the screen reads
        // the account from.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, pick);
        AppHost.settle(3000);
        StubServer.Account a = HostApp.server.account(email);
        // Google sign-ups are stored with the join path "google+".
        assertEquals("google+", a.joinPath);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The result extra is a string, so the ledger sum is turned into text before the
        // comparison.
        assertEquals("" + a.ledger.sum(Ledger.SIGNUP), shadowOf(act).getResultIntent().getStringExtra("SIGNUP_POINT"));

        // A one-element array lets the anonymous listener hand its answer back. Failures are
        // written as "code message", so the assert message shows why the login failed.
        final String[] answer = new String[1];
        ApiRequester requester = new ApiRequester();
        requester.setListener(new ApiResponseListener() {
            @Override public void onSuccess(RequestBase request, String body) { answer[0] = body; }
            @Override public void onFailure(int code, String message) { answer[0] = code + " " + message; }
            @Override public void onSpecialFailure(int code, String message) { answer[0] = code + " " + message; }
        });
        // The login works with the SHA-256 of the e-mail as its password, which is what the Google
        // sign-up above stored.
        LoginRequestHelper.requestLogin(act, email, AppPrefs.sha256Hex(email), true, requester);
        AppHost.settle(3000);
        assertTrue(answer[0], answer[0].contains("\"user_cd\":\"" + a.userCd + "\""));
    }

    private static String facebookLogin(Activity act) throws Exception {
        // The token is set before the click so that the profile request after the result finds
        // Facebook user 5601.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "5601", Arrays.asList("email")));
        act.findViewById(R.id.login_button).performClick();
        Intent login = shadowOf(act).getNextStartedActivityForResult().intent;
        // An empty intent is enough as result data, because the screen reads the current token
        // instead.
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, new Intent());
        // Half a second lets the profile request fail or return and its alert appear.
        AppHost.settle(500);
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Facebook on the old screen: an account other than the stored one is refused; a profile request without network shows the network error. */
    @Test public void oldSignUpFacebookOtherAccountAndNoNetwork() throws Exception {
        Intent known = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
            .putExtra("join_path", "facebook").putExtra("join_path_id", "known@example.com");
        SignUpActivity act = Robolectric.buildActivity(SignUpActivity.class, known).setup().get();
        assertEquals("Please sign in with your account known@example.com.", facebookLogin(act));
        // After the refusal the screen stays open for another try.
        assertFalse(act.isFinishing());

        SignUpActivity fresh = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // A null active network makes the profile request fail before it reaches the server.
        shadowOf((ConnectivityManager) fresh.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(fresh.getString(R.string.network_error), facebookLogin(fresh));
    }
}
