package net.dalnebex.havana.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.afollestad.materialdialogs.MaterialDialog;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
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
    /** Starts the app through its launch intent and lets the start flow talk to the server. */
    private static MainActivity2 start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, launch).setup().get();
        AppHost.settle(3000);
        return main;
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** A new device reaches the sign-up screen with nothing stored; a known one is offered its e-mail login. */
    @Test public void firstRunNewDeviceSignsUpKnownDeviceLogsIn() throws Exception {
        AppHost.settle(300);
        String udid = DeviceInfoCollector.getInstance().getDeviceInfo().getHashedAdId();
        for (StubServer.Account x : HostApp.server.accounts.values()) if (udid.equals(x.udid)) x.udid = null;
        Intent next = shadowOf(start()).getNextStartedActivity();
        assertEquals(SignUpActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("", UserPrefs.getInstance().getUserInfo().getEmail());

        StubServer.Account a = new StubServer.Account();
        a.userCd = "7101";
        a.email = "known@example.com";
        a.password = "hash";
        a.joinPath = "email";
        a.udid = udid;
        HostApp.server.accounts.put(a.email, a);
        next = shadowOf(start()).getNextStartedActivity();
        SignUpActivity2 signUp = Robolectric.buildActivity(SignUpActivity2.class, next).setup().get();
        assertTrue(dialogText(), dialogText().endsWith("(known@example.com)"));
        signUp.findViewById(R.id.customEmailLogin).performClick();
        assertEquals(LoginActivity2.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }
}
