/*
 * Exercises the lock screen's participate swipe against the stub server, one ad at a time. The
 * test loads the ad list once through the fetch broadcast. It then opens a fresh LockActivity for
 * each case through participateOn, which moves the card pager to the chosen ad and swipes the top
 * pager. Before each swipe the test sets server or device state: the account's completed list, the
 * maintenance text, or the keyguard mode. After it, the test reads the latest dialog, the server's
 * call log, the account ledger or the started intents. Every case shares one account and one ad
 * list, so the order of the cases matters.
 */
package net.dalnebex.havana.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.List;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdContentResolver;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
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
public class LockParticipateTest {
    /** Participation ads pass the server's click check first (its refusals shown), then the dialog; landing ads open and complete at once. */
    @Test public void participateChecksClickOrOpensLanding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user code "9601" given here is the one the server writes into its call log, as in
        // "act 9601 click main 1007".
        StubServer.Account a = AppHost.member("9601", "join@example.com", "secret1");
        // The ads must be fetched and stored before participateOn looks them up. If the list were
        // empty, the index search there would run off the end.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AdpocketManagerService.requestAdItemAction));
        AppHost.settle(2000);

        // Completed entries are keyed as serial plus "/main", so this marks ad 1003's main action
        // as done.
        a.completed.add("1003/main");                         // taken part in already
        participateOn("1003");
        assertEquals(app.getString(R.string.lock_activity_this_ad_is_already_participated_error_popup), dialogText());
        // The test copies ad 1004's record, renames it 1999 and stores it again as NOT_VIEWED. The
        // app then shows a card that the server has no ad for.
        ResponseAdItemInfo stale = AdItemManager.getInstance(app).getAdItem("1004");
        stale.setIserial("1999");                             // an ad the server no longer knows
        AdItemManager.getInstance(app).insertAdItem(stale, AdContentResolver.AdItemState.NOT_VIEWED);
        participateOn("1999");
        assertEquals(app.getString(R.string.lock_activity_this_ad_is_exhausted_error_popup), dialogText());
        // The maintenance text is cleared before the assert. The dialog has already appeared
        // during participateOn's settle, and clearing it here keeps the later swipes from being
        // refused.
        HostApp.server.maintenance = "Back soon";
        participateOn("1004");
        HostApp.server.maintenance = null;
        assertEquals("Back soon", dialogText());

        LockActivity lock = participateOn("1007");            // cpa: click check passes, then the dialog
        ((LockDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.lock_dialog_participate).performClick();
        // Six seconds cover both server round trips, the click check and then the confirm, and the
        // landing start that follows them.
        AppHost.settle(6000);
        assertTrue(lock.isFinishing());
        assertTrue(HostApp.server.calls.contains("act 9601 click main 1007"));
        assertTrue(HostApp.server.calls.contains("act 9601 confirm main 1007"));
        // The landing address is the API base URL plus "/landing/" plus the ad serial, so ad 1007
        // gives "/landing/1007".
        assertEquals(AppPrefs.apiBaseUrl + "/landing/1007", started().getDataString());

        assertTrue(participateOn("1002").isFinishing());      // cpc: landing opened, complete/main
        assertEquals(AppPrefs.apiBaseUrl + "/landing/1002", started().getDataString());
        // The ledger sum counts every ACTION credit made so far, which here is the 1007 confirm
        // and the 1002 completion together.
        assertEquals(10, a.ledger.sum(Ledger.ACTION));
        // Restricted input mode makes the keyguard report as up, so the content ad cannot simply
        // be shown.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        participateOn("1008");                                // content, keyguard up: the URL is kept
        // The stored URL is read from AppPrefs instead of from a started intent.
        assertEquals(AppPrefs.apiBaseUrl + "/landing/1008", AppPrefs.getLatestLandingUrl(app));

        // A fresh lock screen is built, and the ad mode is set to 3 only after setup. The swipe
        // therefore finds no ad and opens HomeActivity instead.
        lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        AdpocketApp.setAdItemMode(3);                         // no ads
        ((ViewPager) lock.findViewById(R.id.topPager)).setCurrentItem(1);
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Opens the lock screen, scrolls the cards to the ad, and swipes to participate. */
    private LockActivity participateOn(String iserial) throws Exception {
        // Each call builds a new activity, so no dialog or pager state carries over from the
        // previous case.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // The first ad whose serial matches is used. If no ad matches, get() throws
        // IndexOutOfBoundsException instead of returning.
        List<ResponseAdItemInfo> ads = ((AdpocketApp) lock.getApplication()).getAdItems();
        int i = 0;
        while (!ads.get(i).getIserial().equals(iserial)) i++;
        ViewPager cards = (ViewPager) lock.findViewById(R.id.contentsPager);
        // The pager moves by the list index from wherever it starts, so the card shown on opening
        // must be ads.get(0). For example, if it opens at item 0 and 1003 is at index 2, it moves
        // to item 2.
        cards.setCurrentItem(cards.getCurrentItem() + i);
        ((ViewPager) lock.findViewById(R.id.topPager)).setCurrentItem(1);
        // The wait lets the server's reply arrive and the resulting dialog or screen appear before
        // the caller checks it.
        AppHost.settle(6000);
        return lock;
    }

    private static String dialogText() {
        // This assumes the latest dialog is a MaterialDialog. A LockDialog here would throw
        // ClassCastException.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static Intent started() {
        // The loop drains every queued start and keeps the one it pops last, or null if nothing
        // was started. Because the queue is emptied, the next call sees only starts made after
        // this one.
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }
}
