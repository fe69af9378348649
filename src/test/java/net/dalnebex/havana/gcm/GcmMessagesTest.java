/*
 * Feeds GCM intents straight into MyGcmListenerService and RegistrationIntentService and checks
 * the results. push builds a message, starts the listener service and reads the notification
 * posted under id -4095, returning the intent its tap would send. Each message type maps to a tap
 * target: a web URL, a market URL, HomeActivity with an APP_SCHEME extra, or the launcher. The
 * bug-report and registration tests also check what reached StubServer.
 */
package net.dalnebex.havana.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.log.Log4jConfigurator;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havanacore.AppPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class GcmMessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a GCM message as Play services does and returns the tap target of the notification it posts. */
    private Intent push(String url, String type, String point, String text) {
        // The extras copy the fields a GCM payload carries: sender, message text, url, type and
        // point.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "/topics/global")
            .putExtra("message", "Hello").putExtra("url", url).putExtra("type", type).putExtra("point", point);
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        // Every message posts under the same id, -4095, so each push replaces the last
        // notification and the lookup always finds the newest one.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-4095);
        assertEquals(text, shadowOf(n).getContentText().toString());
        // getSavedIntent returns the Intent stored in the notification's PendingIntent, which is
        // what a tap would launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test public void messageTypesGiveNotificationsWithTheirTapTargets() {
        // Type add_reward with point 50 gives the text "50 points were added", and its http URL
        // opens as ACTION_VIEW.
        Intent web = push("http://example.com/news", "add_reward", "50", "50 points were added");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/news", web.getDataString());
        Intent market = push("market://details?id=com.example.puzzle", "complete_redeem", "Rp 10000", "Your redeem of Rp 10000 is complete");
        assertEquals("market://details?id=com.example.puzzle", market.getDataString());
        // A url that is not a web or market link, here "offerwall", goes to HomeActivity, which
        // gets it back in APP_SCHEME.
        Intent home = push("offerwall", "recommend", "50", "Your friend joined. You got 50 points");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("offerwall", home.getStringExtra("APP_SCHEME"));
        // Empty url, type and point fall back to the plain message text and the launcher activity.
        Intent launcher = push("", "", "", "Hello");
        assertEquals(MainActivity2.class.getName(), launcher.getComponent().getClassName());
    }

    /** A reward message without a url field still shows its notification, opening the app. */
    @Test public void messageWithoutUrlOpensTheApp() {
        // A null url is handled like the empty case: the notification still appears and opens
        // MainActivity2.
        Intent launcher = push(null, "reward", "30", "You earned 30 points");
        assertEquals(MainActivity2.class.getName(), launcher.getComponent().getClassName());
    }

    /** bugreport=HOST uploads the log to the server under a report code made of the host code and the user. */
    @Test public void bugReportMessageUploadsTheLog() throws Exception {
        // The member supplies user code 9451, which goes into the report code.
        AppHost.member("9451", "gcm@example.com", "pass1234");
        // The configure call points the log file at this test's files directory.
        Log4jConfigurator.configure(app); // log4j is set up once per JVM: its file goes to this test's files
        // The url "bugreport=h7" carries the host code h7, so the report code starts "h7-9451-".
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender").putExtra("url", "bugreport=h7");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        AppHost.settle(2000);
        // The server keeps each multipart upload as text, and the file part is named "logs".
        assertTrue(HostApp.server.uploads.stream().anyMatch(u -> u.contains("h7-9451-") && u.contains("name=\"logs\"")));
        // A bug-report message posts no notification.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-4095));
    }

    /** Registration sends the token with request_gcm; the server keeps it for the device, and the app notes it was sent. */
    @Test public void registrationSendsTokenToServer() throws Exception {
        AppHost.member("9402", "gcm2@example.com", "pass1234");
        // Starts the registration service the same way the system would, with an explicit intent.
        Robolectric.buildService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class)).create().startCommand(0, 1);
        AppHost.settle(3000);
        assertTrue(AppPrefs.getGcmRegId(app).length() > 0);
        // The server stores the token under the device's ad code, which member set.
        assertEquals(AppPrefs.getGcmRegId(app), HostApp.server.gcmIds.get(AppPrefs.getAdCode(app)));
        // The sentTokenToServer flag sits in the default shared preferences, not in AppPrefs' own
        // file.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
    }
}
