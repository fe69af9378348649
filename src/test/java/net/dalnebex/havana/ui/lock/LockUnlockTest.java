/*
 * Exercises the lock screen's unlock swipe, which moves the bottom pager to page 0, and checks
 * what the app reports to the stub server. unlockOn opens a fresh LockActivity and can first move
 * the card pager to a given ad. It checks that the screen finishes at once and then waits for the
 * reports. The other tests cover timing edges: an unlock soon after a fetch, which leaves the
 * stored list empty, and an unlock followed straight away by destroying the screen. All of them
 * pass only if no exception escapes.
 */
package net.dalnebex.havana.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import java.util.List;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.stubserver.Ledger;
import net.dalnebex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class LockUnlockTest {
    /** Unlock with no ad fetches ads; a paid ad with a sub cost completes "sub" (points, notification); a sub cost "0" or an unknown type is reported as a skip. */
    @Test public void unlockReportsEachBranchToServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user code "9501" is the one the server's call log uses.
        StubServer.Account a = AppHost.member("9501", "unlock@example.com", "secret1");
        // With no ad loaded, the unlock starts the fetch. After the six-second wait the list holds
        // all 11 ads.
        unlockOn(null);
        assertEquals(11, AdItemManager.getInstance(app).getAdItemList().size());

        unlockOn("1001");                      // cpm, sub cost "1"
        assertTrue(HostApp.server.calls.contains("act 9501 complete sub 1001"));
        // One DISPLAY point matches ad 1001's sub cost of "1".
        assertEquals(1, a.ledger.sum(Ledger.DISPLAY));
        // The notification is looked up by the ID it is posted under, and its text must be the
        // earn message formatted with "1".
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-0xFFF);
        assertEquals(app.getString(R.string.earn_compelete_noti, "1"), shadowOf(n).getContentText());

        // A sub cost of "0" earns nothing, so the report is a skip instead of a complete.
        unlockOn("1011");                      // cpm, sub cost "0"
        assertTrue(HostApp.server.calls.contains("act 9501 skip sub 1011"));
        unlockOn("1010");                      // a type the app does not know
        assertTrue(HostApp.server.calls.contains("act 9501 skip sub 1010"));
    }

    /** An unlock within 5 s of the fetch leaves the box empty until the refill; the next lock screen, with no list, takes a touch. */
    @Test public void lockScreenWithoutListTakesTouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.member("9502", "unlock2@example.com", "secret1");
        // The fetch is allowed only one second before the unlock, which falls inside the
        // five-second window the method comment describes.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AdpocketManagerService.requestAdItemAction));
        AppHost.settle(1000);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        ((ViewPager) lock.findViewById(R.id.bottomPager)).setCurrentItem(0);
        AppHost.settle(1000);
        // A null list, not an empty one, is the state that the next lock screen has to handle.
        assertNull(AdItemManager.getInstance(app).getAdItemList());
        lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // A plain ACTION_DOWN at (10, 10) is sent. The test passes as long as dispatching it does
        // not throw while the list is null.
        lock.findViewById(R.id.topPager).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** An unlock swiped right as the lock screen shows, before its delayed card refresh, closes it cleanly. */
    @Test public void unlockRightAfterShowClosesCleanly() throws Exception {
        AppHost.member("9503", "unlock3@example.com", "secret1");
        // setup() runs the full start, so the delayed card refresh is already queued when the
        // swipe happens.
        ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class).setup();
        ((ViewPager) c.get().findViewById(R.id.bottomPager)).setCurrentItem(0);
        // The screen is destroyed before any time passes, so the queued refresh runs only during
        // the settle below, after the destroy.
        c.pause().stop().destroy();
        AppHost.settle(500);
        assertTrue(c.get().isDestroyed());
    }

    /** Opens the lock screen, scrolls the cards to the ad, and swipes to unlock. */
    private void unlockOn(String iserial) throws Exception {
        // A new screen per call starts the cards at ads.get(0), which the offset below depends on.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        if (iserial != null) {
            List<ResponseAdItemInfo> ads = ((AdpocketApp) lock.getApplication()).getAdItems();
            int i = 0;
            while (!ads.get(i).getIserial().equals(iserial)) i++;
            ViewPager cards = (ViewPager) lock.findViewById(R.id.contentsPager);
            cards.setCurrentItem(cards.getCurrentItem() + i);
        }
        ((ViewPager) lock.findViewById(R.id.bottomPager)).setCurrentItem(0);
        // The finish is checked before any settle, so the unlock must finish the screen at once.
        // The server reports arrive later.
        assertTrue(lock.isFinishing());
        // Six seconds let the report to the server, and any fetch it triggers, complete before the
        // caller checks.
        AppHost.settle(6000);
    }
}
