/*
 * Drives the app's broadcast receivers with the intents the system or Play would send and checks
 * their effects on preferences, started components and server settings. It covers the lock-off
 * timer alarm restarting the service, a landing URL held back while the keyguard is up, splitting
 * the install referrer, and the debug config broadcast. The last test changes static URLs, the log
 * flag and the default locale, and restores them in finally so later tests are unaffected.
 */
package net.dalnebex.havana.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.core.android.common.util.HavanaLog;
import java.util.Locale;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.user.UserPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The lock-off timer's alarm turns the lock screen back on and starts the stopped service again. */
    @Test public void lockOffAlarmTurnsLockScreenOnAndRestartsService() throws Exception {
        AdPreferences.setLockScreen(app, false);
        // Destroying the service makes the restart later in this test something to check.
        HostApp.service.destroy();
        // The empty loop drains every queued service start, so the assertion below sees only the
        // one made by the alarm.
        while (shadowOf(app).getNextStartedService() != null) { } // the service's own restart and HostApp's start
        // The explicit intent to AlarmReceiver carries the timer extra the receiver checks for.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("LOCKSCREEN_OFF_TIMER", "LOCKSCREEN_OFF_TIMER"));
        AppHost.settle(200);
        assertTrue(AdPreferences.isLockScreen(app));
        assertEquals(AdpocketManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** A landing URL opened while the keyguard is up is kept, then opened once the user is present. */
    @Test public void userPresentOpensKeptLandingUrl() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the keyguard count as showing, so openUrl keeps the URL
        // instead of starting an activity.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        HavanaUtils.openUrl(app, AppPrefs.apiBaseUrl + "/landing/1001");
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.settle(200);
        // Once the user is present the kept URL opens as is, and the stored value is cleared to an
        // empty string.
        assertEquals(AppPrefs.apiBaseUrl + "/landing/1001", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("", AppPrefs.getLatestLandingUrl(app));
    }

    /** Play's install referrer: the first four digits are the referer, the rest the recommender's code. */
    @Test public void installReferrerStoresRefererAndRecommender() throws Exception {
        // "30030042" splits into referer "3003" and recommender code "0042".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "30030042"));
        AppHost.settle(200);
        assertEquals("3003", AdPreferences.getReferer(app));
        assertEquals("0042", AdPreferences.getRecommendCd(app));
        SharedPreferences user = app.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE);
        // Both parts are also copied into the CASHUP_GLOBAL_USER file under REFERRER_PATH and
        // RECOMMENDER_CD.
        assertEquals("3003", user.getString("REFERRER_PATH", ""));
        assertEquals("0042", user.getString("RECOMMENDER_CD", ""));
        // The referrer counts as sent for V2 after the broadcast.
        assertTrue(AdPreferences.isRefererSentForV2(app));
    }

    /** A numeric referrer shorter than a site code is only tracked; no referer is stored from it. */
    @Test public void shortNumericReferrerIsTrackedOnly() throws Exception {
        // "42" has fewer than four digits, so no referer is split out, yet it still counts as
        // sent.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "42"));
        AppHost.settle(200);
        assertEquals("", AdPreferences.getReferer(app));
        assertTrue(AdPreferences.isRefererSentForV2(app));
    }

    /** The debug config broadcast switches logging, the test server and the locale, and clears the data. */
    @Test public void appConfigSwitchesSettingsAndClearsData() throws Exception {
        // Static URLs, the locale and the log flag are process-wide, so they are saved here to
        // restore after the test.
        String api = AppPrefs.apiBaseUrl, act = AppPrefs.actUrl, imp = AppPrefs.impUrl;
        Locale locale = Locale.getDefault();
        boolean log = HavanaLog.enabled;
        AppHost.member("9301", "config@example.com", "pass1234");
        try {
            // All four extras are set together, so one broadcast changes logging, the server, the
            // locale and the stored data.
            app.sendBroadcast(new Intent("net.dalnebex.adplus.celengan.app.config").putExtra("log", true)
                .putExtra("testServer", true).putExtra("forceLocaleTh", true).putExtra("clearData", true));
            AppHost.settle(200);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("testServer = true"));
            assertTrue(HavanaLog.enabled);
            // The test-server switch sets a fixed API base URL and moves the act and imp URLs to
            // the same host.
            assertEquals("http://id-test.ads.example:40404", AppPrefs.apiBaseUrl);
            assertTrue(AppPrefs.actUrl.startsWith("http://id-test.ads.example:") && AppPrefs.impUrl.startsWith("http://id-test.ads.example:"));
            // The stored locale is "in", even though the forceLocaleTh extra was sent.
            assertEquals("in", AppPrefs.getLocale(app));
            assertFalse("config@example.com".equals(UserPrefs.getInstance().getUserInfo().getEmail()));
            // clearData empties CASHUP_GLOBAL_USER and drops the signed-in member's e-mail.
            assertTrue(app.getSharedPreferences("CASHUP_GLOBAL_USER", Context.MODE_PRIVATE).getAll().isEmpty());
        } finally {
            AppPrefs.apiBaseUrl = api;
            AppPrefs.actUrl = act;
            AppPrefs.impUrl = imp;
            HavanaLog.enabled = log;
            Locale.setDefault(locale);
        }
    }
}
