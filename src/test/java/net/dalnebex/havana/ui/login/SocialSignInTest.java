/*
 * Checks Facebook and Google sign-in on SignUpActivity2. signUpScreen starts MainActivity2 and
 * builds the sign-up screen from the intent it starts. Each test then clicks a login button, takes
 * the started intent and hands a result back. State is changed between attempts: the active
 * network, or the server's account map. That way one screen shows first a refusal and then a
 * successful login with the "LOGINED" result action.
 */
package net.dalnebex.havana.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import java.util.Arrays;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havanacore.AppPrefs;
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
public class SocialSignInTest {
    /** A first run (nonce, join_path) leads to the sign-up screen, as MainActivity2 opens it. */
    private static SignUpActivity2 signUpScreen() throws Exception {
        // Four seconds let the nonce and join_path requests finish, so the sign-up intent has been
        // started.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppHost.settle(4000);
        return Robolectric.buildActivity(SignUpActivity2.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Without network the Facebook profile request fails and the network error shows; with it the user signs up and logs in. */
    @Test public void facebookSignsUpAndLogsIn() throws Exception {
        SignUpActivity2 act = signUpScreen();
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network is saved so that the second attempt can put it back.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        act.findViewById(R.id.login_button).performClick();
        Intent login = shadowOf(act).getNextStartedActivityForResult().intent;
        // The token is set after the click but before the result, because the result handler is
        // what reads it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "5501", Arrays.asList("email")));
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, new Intent());
        AppHost.settle(500);
        assertEquals(act.getString(R.string.network_error), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        act.findViewById(R.id.login_button).performClick();
        login = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, new Intent());
        AppHost.settle(4000);
        // Facebook accounts are keyed by the Facebook ID plus "@facebook.com", and the password
        // stored is the SHA-256 of that ID.
        StubServer.Account a = HostApp.server.account("5501@facebook.com");
        assertEquals("facebook", a.joinPath);
        assertEquals(AppPrefs.sha256Hex("5501"), a.password);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("LOGINED", shadowOf(act).getResultIntent().getAction());
    }

    /** A stored Google user the server does not know gets its message; once known, the same screen logs in. */
    @Test public void googleLoginShowsRefusalThenLogsIn() throws Exception {
        SignUpActivity2 act = signUpScreen();
        String email = "g7b@example.com";
        // The account is created and then removed from the map. The server no longer knows the
        // e-mail, but the object is kept so it can be put back later.
        StubServer.Account a = AppHost.member("7702", email, email);
        a.joinPath = "google+";
        HostApp.server.accounts.remove(email);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        act.findViewById(R.id.sign_in_button).performClick();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // The pick intent doubles as the result data that carries the chosen account.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, pick);
        AppHost.settle(3000);
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No account is registered for this e-mail.", alert.getContentView().getText().toString());
        // Only the alert may still be showing. Every other dialog shown so far, including the
        // loading one, must be dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertEquals(d == alert, d.isShowing()); // loading gone

        HostApp.server.accounts.put(email, a);
        act.findViewById(R.id.sign_in_button).performClick();
        // The same result data is reused. Only the server's account map has changed since the
        // first attempt.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
        AppHost.settle(3000);
        assertEquals("LOGINED", shadowOf(act).getResultIntent().getAction());
    }
}
