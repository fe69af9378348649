/*
 * Drives the app's start and e-mail sign-in flows against the stub server, from the launch intent
 * to the home screen. start() launches MainActivity2 and waits until a screen is started or a new
 * dialog appears. open() and back() move through each started screen and hand results back to the
 * screen that started it. Because these waits are bounded polls of AppHost.settle, each server
 * reply is awaited with until() before its dialog or result is checked. Device settings such as
 * automatic time and ad tracking come from DeviceInfoCollector, so collect() must run again after
 * each change, and a finally block restores them for later tests.
 */
package net.dalnebex.havana.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import java.util.function.BooleanSupplier;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.home.RewardPointPopupActivity;
import net.dalnebex.havana.ui.setting.SettingsTutorialActivity;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.device.DeviceInfoCollector;
import net.dalnebex.havanacore.user.UserPrefs;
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
public class StartAndEmailSignInTest {
    /** Runs the app until done holds, at most 20 s: on a busy machine the server's replies take a while. */
    private static void until(BooleanSupplier done) throws Exception {
        // 40 rounds of 500 ms give the 20 s limit. The loop ends early once done holds, and
        // returns quietly if it never does.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) AppHost.settle(500);
    }

    /** Starts the app through its launch intent and runs it until it opens a screen or shows a dialog. */
    private static MainActivity2 start() throws Exception {
        while (!DeviceInfoCollector.getInstance().getDeviceInfo().isAdIdAttempted()) Thread.sleep(50);
        // This runs only after the ad-ID attempt is over, so MainActivity2 starts with settled
        // device info.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The baseline count means only a dialog shown by this start ends the wait, not one left
        // over from an earlier step.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, launch).setup().get();
        // peek does not consume the started intent, so callers can still take it with
        // getNextStartedActivity.
        until(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowDialog.getShownDialogs().size() > dialogs);
        return main;
    }

    /** An e-mail account on the server, not signed in on this device. */
    private static StubServer.Account account(String email, String password) {
        StubServer.Account a = new StubServer.Account();
        // The user code is derived from the e-mail, so the same e-mail always gives the same code.
        a.userCd = "" + Math.abs(email.hashCode());
        a.email = email;
        // The password is stored as the SHA-256 hex of the plain text, in the same form as the
        // app's sign-up, which the later test asserts.
        a.password = AppPrefs.sha256Hex(password);
        // No udid is set, so the server does not match this device to the account.
        a.joinPath = "email";
        HostApp.server.accounts.put(email, a);
        return a;
    }

    private static <T extends Activity> T open(Class<T> cls, Activity from) {
        // The next started intent is consumed here, so two opens in a row follow the chain of
        // screens.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity to, Activity from) {
        // The finished screen's own intent stands in for the request that started it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Collects the device settings again, off the main thread as the app does at its start. */
    private static void collect() throws Exception {
        Thread t = new Thread(() -> DeviceInfoCollector.getInstance().collect(RuntimeEnvironment.getApplication()));
        t.start();
        // join() holds the test until collection has finished, so the next start sees the new
        // settings.
        t.join();
    }

    private static void click(DialogAction button) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** A new device reaches the sign-up screen with nothing stored; a known one is offered its e-mail login. */
    @Test public void firstRunNewDeviceSignsUpKnownDeviceLogsIn() throws Exception {
        // A device with nothing stored goes straight to the sign-up screen, and the stored e-mail
        // stays empty.
        Intent next = shadowOf(start()).getNextStartedActivity();
        assertEquals(SignUpActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("", UserPrefs.getInstance().getUserInfo().getEmail());

        StubServer.Account a = new StubServer.Account();
        a.userCd = "7101";
        a.email = "known@example.com";
        a.password = "hash";
        a.joinPath = "email";
        // Setting udid to this device's hashed ad ID is what makes the server recognise the device
        // on the next start.
        a.udid = DeviceInfoCollector.getInstance().getDeviceInfo().getHashedAdId();
        HostApp.server.accounts.put(a.email, a);
        next = shadowOf(start()).getNextStartedActivity();
        SignUpActivity2 signUp = Robolectric.buildActivity(SignUpActivity2.class, next).setup().get();
        // The alert ends with the account's e-mail in parentheses.
        assertTrue(dialogText(), dialogText().endsWith("(known@example.com)"));
        signUp.findViewById(R.id.customEmailLogin).performClick();
        assertEquals(LoginActivity2.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sign-up by e-mail: the server holds the account, the tutorial leads home, the popup shows the sign-up points. */
    @Test public void emailSignUpReachesHomeWithSignUpPoints() throws Exception {
        MainActivity2 main = start();
        SignUpActivity2 signUp = open(SignUpActivity2.class, main);
        // the app's own "indonesia" branch keeps this button GONE for a new device; its listener still opens sign-up
        signUp.findViewById(R.id.customEmailLogin).performClick();
        EmailSignUpActivity email = open(EmailSignUpActivity.class, signUp);
        // Validation checks the e-mail first and the password second, and an empty field shows its
        // own alert.
        email.findViewById(R.id.ok).performClick();
        assertEquals(email.getString(R.string.please_input_email_desc), dialogText());
        type(email, R.id.email_header, "new7a@example.com");
        email.findViewById(R.id.ok).performClick();
        assertEquals(email.getString(R.string.please_input_password_desc), dialogText());
        type(email, R.id.password, "secret1");
        email.findViewById(R.id.ok).performClick();
        // The screen finishes only after the server's reply, so the test polls before reading the
        // account.
        until(email::isFinishing);
        assertEquals(AppPrefs.sha256Hex("secret1"), HostApp.server.account("new7a@example.com").password);
        // Results go back in the reverse order of the screens, so MainActivity2 hears last and
        // opens the tutorial.
        back(signUp, email);
        back(main, signUp);
        SettingsTutorialActivity tutorial = open(SettingsTutorialActivity.class, main);
        tutorial.findViewById(R.id.tutorial_close).performClick();
        // Closing the tutorial opens home, which in turn opens the points popup.
        RewardPointPopupActivity popup = open(RewardPointPopupActivity.class, open(HomeActivity.class, tutorial));
        assertEquals("+100 P", ((TextView) popup.findViewById(R.id.reward_signup_point_text)).getText().toString());
    }

    /** A stored account logs in by itself (nonce, TokenCipher, login) and opens home, no sign-up screen. */
    @Test public void returningUserLogsInToHome() throws Exception {
        StubServer.Account a = AppHost.member("7103", "back7a@example.com", "pw3");
        open(HomeActivity.class, start());
        // After the automatic login, the server has the device's hashed ad ID stored as the
        // account's udid.
        assertEquals(DeviceInfoCollector.getInstance().getDeviceInfo().getHashedAdId(), a.udid);
    }

    /** E-mail login: empty fields are refused on the device, a wrong password by the server, the right one reaches home. */
    @Test public void emailLoginRefusesThenReachesHome() throws Exception {
        account("login7a@example.com", "right4");
        MainActivity2 main = start();
        SignUpActivity2 signUp = open(SignUpActivity2.class, main);
        // This is the e-mail login button, unlike customEmailLogin, which opens the sign-up
        // screen.
        signUp.findViewById(R.id.email_login_button).performClick();
        LoginActivity2 login = open(LoginActivity2.class, signUp);
        login.findViewById(R.id.ok).performClick();
        assertEquals(login.getString(R.string.please_input_email_desc), dialogText());
        type(login, R.id.email_header, "login7a@example.com");
        login.findViewById(R.id.ok).performClick();
        assertEquals(login.getString(R.string.please_input_password_desc), dialogText());
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.ok).performClick();
        // The refusal comes back asynchronously, so the test waits for its text.
        until(() -> dialogText().equals("The password is not correct."));
        assertEquals("The password is not correct.", dialogText());
        assertFalse(login.isFinishing());
        type(login, R.id.password, "right4");
        login.findViewById(R.id.ok).performClick();
        until(login::isFinishing);
        assertEquals("LOGINED", shadowOf(login).getResultIntent().getAction());
        back(signUp, login);
        back(main, signUp);
        open(HomeActivity.class, main);
    }

    /** The lost-password link resets the account on the server and names the e-mail in the alert. */
    @Test public void lostPasswordResetsAccount() throws Exception {
        StubServer.Account a = account("lost7a@example.com", "old5");
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(login, R.id.email_header, "lost7a@example.com");
        // The reset sends the typed e-mail. The alert names it, and the server writes the mail.
        login.findViewById(R.id.lost_passwd).performClick();
        String sent = login.getString(R.string.password_mail_sent_desc, "lost7a@example.com");
        until(() -> dialogText().equals(sent));
        assertEquals(sent, dialogText());
        // The stored password hash no longer matches the old one, which shows the reset changed
        // it.
        assertFalse(AppPrefs.sha256Hex("old5").equals(a.password));
        // The last mail is checked because the list may hold mails from earlier tests.
        assertTrue(HostApp.server.mails.get(HostApp.server.mails.size() - 1).startsWith("lost7a@example.com: "));
    }

    /** Automatic time off and limited ad tracking each end the start with their alert, whose OK closes the app. */
    @Test public void fatalStartAlertsCloseTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turning automatic time off only has an effect once collect() runs again.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        collect();
        MainActivity2 main = start();
        assertEquals(app.getString(R.string.time_set_error), dialogText());
        click(DialogAction.POSITIVE);
        assertTrue(main.isFinishing());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // The flag is cleared in finally and collected again, so later tests start on a normal
        // device even if this part fails.
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        try {
            collect();
            main = start();
            assertEquals(app.getString(R.string.google_adid_not_exist_text), dialogText());
            click(DialogAction.POSITIVE);
            assertTrue(main.isFinishing());
        } finally {
            AdvertisingIdClient.setLimitAdTrackingEnabled(false);
            collect();
        }
    }

    /** A refused login and a network error give Login Fail, whose Retry starts over. */
    @Test public void loginFailRetryStartsOver() throws Exception {
        StubServer.Account a = AppHost.member("7108", "fail7a@example.com", "pw8");
        // Changing the stored password makes the automatic login be refused.
        a.password = "changed";
        MainActivity2 main = start();
        assertEquals("Login Fail", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertEquals("The password is not correct.", dialogText());
        String base = AppPrefs.apiBaseUrl;
        // Port 1 on the loopback address takes no connection, so the retry fails with the network
        // error. The base URL is restored in finally.
        AppPrefs.apiBaseUrl = "http://127.0.0.1:1";
        try {
            click(DialogAction.POSITIVE);
            until(() -> dialogText().equals(main.getString(R.string.network_error)));
            assertEquals(main.getString(R.string.network_error), dialogText());
        } finally {
            AppPrefs.apiBaseUrl = base;
        }
        // This retry uses the real URL again, and the start ends on the sign-up screen.
        click(DialogAction.POSITIVE);
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        open(SignUpActivity2.class, main);
    }

    /** -9999 asks for an update; -8888 shows the reply's message, not its JSON. */
    @Test public void updateAndSessionDialogs() throws Exception {
        StubServer.Account a = AppHost.member("7109", "old7a@example.com", "pw9");
        // A minimum version of "99" makes the start ask for an update. It is reset to "0" in
        // finally.
        HostApp.server.minVersion = "99";
        try {
            assertEquals(start().getString(R.string.force_app_update_message), dialogText());
        } finally {
            HostApp.server.minVersion = "0";
        }
        // With maintenance set, the start, the e-mail login and the e-mail sign-up each show the
        // server's text as it stands.
        HostApp.server.maintenance = "Down for maintenance.";
        try {
            start();
            assertEquals("Down for maintenance.", dialogText());
            LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
            type(login, R.id.password, "pw9");
            login.findViewById(R.id.ok).performClick();
            until(() -> dialogText().equals("Down for maintenance."));
            assertEquals("Down for maintenance.", dialogText());
            EmailSignUpActivity email = Robolectric.buildActivity(EmailSignUpActivity.class).setup().get();
            type(email, R.id.email_header, "down7a@example.com");
            type(email, R.id.password, "pw8");
            email.findViewById(R.id.ok).performClick();
            until(() -> dialogText().equals("Down for maintenance."));
            assertEquals("Down for maintenance.", dialogText());
        } finally {
            HostApp.server.maintenance = null;
        }
    }
}
