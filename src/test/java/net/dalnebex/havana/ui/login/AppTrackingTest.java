/*
 * Checks that a referer of "3003" makes the first foreground start open a tracking link and then
 * the AppTrackingActivity. After that, a marker is written to the tracker's preferences. The test
 * fakes the foreground process list, starts MainActivity2, and polls until the marker appears.
 * opened() then drains the started intents into a list in start order. A second start must open
 * nothing, because the marker is already set.
 */
package net.dalnebex.havana.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import com.torvozo.apptracking.AppTrackingActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havanacore.AppPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppTrackingTest {
    /**
     * The same string serves as both the preferences file name and the key inside it.
     */
    private static final String KEY = "TorvoZo_AppTracking_Prefs_key";

    /** The tracking link and AppTrackingActivity are opened on the first start only (the link is only read here, never opened). */
    @Test public void referer3003IsTrackedOnceInForeground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdPreferences.setReferer(app, "3003");
        // The process list holds only this app, marked as in the foreground, which the tracking
        // start needs.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        SharedPreferences tracker = app.getSharedPreferences(KEY, 0);
        Robolectric.buildActivity(MainActivity2.class).setup();
        // The loop polls at most 100 times 100 ms, which is 10 s, and stops as soon as the marker
        // is written after the second open.
        for (int t = 0; t < 100 && tracker.getString(KEY, null) == null; t++) AppHost.settle(100); // it sleeps 1 s between the two
        assertEquals("[https://ads.torvozo.net/apptracking.php?appid=1000&udid=" + AppPrefs.getAdId(app) + ", "
            + AppTrackingActivity.class.getName() + "]", opened(app).toString());
        assertEquals("APP_TRACKED", tracker.getString(KEY, null));
        Robolectric.buildActivity(MainActivity2.class).setup();
        // Four seconds give the second start the time it would need to open both the link and the
        // screen, if it did.
        AppHost.settle(4000);
        assertEquals("[]", opened(app).toString());
    }

    /** The links and tracking screens opened since the last call. */
    private static List<String> opened(Application app) {
        // Intents with data are recorded by their URL, and the tracking screen by its class name.
        // Any other start is dropped.
        List<String> opened = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getData() != null) opened.add(0, i.getDataString()); // latest first: kept in start order
            else if (i.getComponent().getClassName().equals(AppTrackingActivity.class.getName())) opened.add(0, i.getComponent().getClassName());
        }
        return opened;
    }
}
