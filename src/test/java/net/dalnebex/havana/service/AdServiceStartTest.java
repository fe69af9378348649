/*
 * Checks that the application starts and binds AdpocketManagerService under Robolectric, then
 * drives the service binder's callbacks and reads the ad item mode after each one. Shadows of the
 * application and the service show the started service, the bound connections and the foreground
 * notification. The CPE thread is found by name among all live JVM threads. Each binder call is
 * followed by AppHost.settle so that posted work runs before the mode is read.
 */
package net.dalnebex.havana.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.lock.LockActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AdServiceStartTest {
    /** The app starts and binds the service; its foreground notice is up, the CPE thread runs, and its four events reach the lock screen. */
    @Test public void serviceStartsAndItsEventsReachLockScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdpocketManagerService svc = HostApp.service.get();
        // getNextStartedService pops start intents in order, so this asserts that the service was
        // the first one started.
        assertEquals(AdpocketManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Notification n = shadowOf(svc).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notibar_desc), shadowOf(n).getContentText());
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("CpeHandlerThread")));

        // Emptying the ad store first makes the later notifyReady find an empty box, as the inline
        // comment below expects.
        AdItemManager.getInstance(app).clearAdItems();
        // The lock screen is built before any event is sent, so it is alive to react to all four.
        Robolectric.buildActivity(LockActivity.class).setup();
        svc.binder.notifyNeedUpdate(-1, "update");
        AppHost.settle(100);
        // Each mode is read after a settle, and the expected values 3, 2, 4 and 2 follow the order
        // of the events, so the calls must stay in this order.
        assertEquals(3, AdpocketApp.getAdItemMode());
        svc.binder.notifyReady();           // an empty box: the lock screen retries
        AppHost.settle(100);
        assertEquals(2, AdpocketApp.getAdItemMode());
        svc.binder.notifyRequestFailed(-8888, "maintenance");
        AppHost.settle(100);
        assertEquals(4, AdpocketApp.getAdItemMode());
        svc.binder.notifyUpdate();
        AppHost.settle(100);
        assertEquals(2, AdpocketApp.getAdItemMode());
    }
}
