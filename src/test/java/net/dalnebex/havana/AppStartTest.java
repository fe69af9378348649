/*
 * Checks the cold start of a fresh install. The application's onCreate starts the ad service, the
 * launcher opens MainActivity2 showing a spinner, and with no member on the device the app goes on
 * to sign-up once the looper and the HTTP calls have settled.
 */
package net.dalnebex.havana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havana.ui.login.SignUpActivity2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppStartTest {
    @Test
    public void appStartsServiceAndLauncherLeadsFirstRunToSignUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // HostApp.onCreate starts AdpocketManagerService, so it is the first service in the queue.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AdpocketManagerService.class.getName(), service.getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity2.class.getName(), launch.getComponent().getClassName());
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, launch).setup().get();
        // The spinner is checked right after setup, before any settling, while the start-up
        // requests are still pending.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_spinner).getVisibility());

        // After five seconds of looper time the app has finished its checks, and with no stored
        // user it picks sign-up.
        AppHost.settle(5000);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next != null);
        assertEquals(SignUpActivity2.class.getName(), next.getComponent().getClassName());
    }
}
