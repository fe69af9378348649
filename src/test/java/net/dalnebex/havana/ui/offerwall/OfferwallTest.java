/*
 * Tests the offerwall tab of HomeActivity against the stub server, with a member account
 * registered through AppHost.member. The helpers find the OfferwallFragment's view among the home
 * screen's fragments, build a row straight from the list adapter and read text from a row. The
 * tests cover the offer list and its fallback rows, the participation dialog with its confirm
 * report and landing page, CPE storage for a cpe offer, and the Supersonic rewarded-video flow
 * with its server reports and ledger credit.
 */
package net.dalnebex.havana.ui.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import java.util.Arrays;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.stubserver.Ledger;
import net.dalnebex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class OfferwallTest {
    private static View offerwall(HomeActivity home) {
        // Returns null when no OfferwallFragment is attached, so the offerwall tab must be clicked
        // before the view is looked up.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof OfferwallFragment) return f.getView();
        return null;
    }

    /** Row of the offer at index (the list has one header row). */
    private static View row(View offerwall, int index) {
        ListView list = (ListView) offerwall.findViewById(R.id.list);
        // Adapter positions are shifted by one for the header row, so offer index 2 is adapter
        // position 3. No recycled view is passed, so every call builds its row from the adapter
        // again.
        return list.getAdapter().getView(index + 1, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The tab shows the offers of the server's ad list; without a list, the "coming soon" rows. */
    @Test public void offerwallListsServerOffers() throws Exception {
        AppHost.member("1151", "ow1@example.com", "pw");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tab_offerwall).performClick();
        View page = offerwall(home.get());
        AppHost.settle(3000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.offerwall_fragment_layout).getVisibility());
        // Seven adapter rows means the header plus six offers, which are offer indexes 0 to 5.
        assertEquals(7, ((ListView) page.findViewById(R.id.list)).getAdapter().getCount());
        View premium = row(page, 2);
        assertEquals("Puzzle Game Install 150", text(premium, R.id.title) + " " + text(premium, R.id.type) + " " + text(premium, R.id.money));
        assertEquals(View.VISIBLE, premium.findViewById(R.id.recommend_header).getVisibility());
        assertEquals("Watch videos", text(row(page, 5), R.id.title));
        assertEquals(View.GONE, row(page, 5).findViewById(R.id.point_layout).getVisibility());

        AppPrefs.setUserCd(home.get(), "nobody");  // the server lists no ads for an unknown user
        // The pause and resume cycle is what makes the page read the list again under the new user
        // code. The same page view is then checked for the fallback rows.
        home.pause().resume();
        AppHost.settle(3000);
        assertEquals("Game apps Coming soon", text(row(page, 0), R.id.title) + " " + text(row(page, 0), R.id.type));
    }

    /** Choosing an offer opens the participation dialog; participating reports the confirm to the server and opens the landing page; a cpe offer missing from the ad box still stores its CPE entry. */
    @Test public void choosingOfferParticipates() throws Exception {
        AppHost.member("1152", "ow2@example.com", "pw");
        HomeActivity home = offerwallTab();
        ListView list = (ListView) offerwall(home).findViewById(R.id.list);
        // performItemClick takes the adapter position, so offer index 4 is passed as position 5
        // together with the row the helper built.
        list.performItemClick(row(offerwall(home), 4), 5, 0);  // "Newsletter", cpa
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Newsletter", ((TextView) dialog.findViewById(R.id.lock_dialog_title)).getText().toString());
        dialog.findViewById(R.id.lock_dialog_participate).performClick();
        AppHost.settle(3000);
        // The stub server logs each report as "act", the user code, the action, "main" and the ad
        // id.
        assertTrue(HostApp.server.calls.contains("act 1152 confirm main 1007"));
        Intent landing = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(AppPrefs.apiBaseUrl + "/landing/1007", landing.getDataString());

        AdItemManager.getInstance(home).clearAdItems();  // an empty ad box: the cpe offer is put into it
        // Offer index 3 is adapter position 4.
        list.performItemClick(row(offerwall(home), 3), 4, 0);  // "Wallet App", cpe
        ShadowDialog.getLatestDialog().findViewById(R.id.lock_dialog_participate).performClick();
        AppHost.settle(2000);
        // The stored CPE entry is a "::"-joined record. Its second field is matched with \d+, so
        // any digit run is accepted there, while the package, ad id and the two numbers after it
        // are fixed for this offer.
        assertTrue(AppPrefs.getCpeList(home).get(0).matches("com\\.example\\.wallet::\\d+::1006::120::60"));
    }

    private static HomeActivity offerwallTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_offerwall).performClick();
        AppHost.settle(3000);
        return home;
    }

    /** Taps the Supersonic row (offer index 5) and returns the dialog it shows. */
    private static MaterialDialog tapVideoRow(HomeActivity home) throws Exception {
        ((ListView) offerwall(home).findViewById(R.id.list)).performItemClick(null, 6, 0);
        // The short wait lets the row's dialog appear before it is taken as the latest dialog.
        AppHost.settle(500);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Supersonic video: Cancel reports cancel; OK (on a rebuilt page) the start and, once rewarded, the completion; no video, the no-video dialog. */
    @Test public void supersonicVideoReportsToServer() throws Exception {
        StubServer.Account a = AppHost.member("1103", "ow3@example.com", "pw");
        // This HomeActivity is only used for Cancel. The OK path below builds a new page.
        tapVideoRow(offerwallTab()).getActionButton(DialogAction.NEGATIVE).performClick();
        AppHost.settle(1000);
        assertTrue(HostApp.server.calls.contains("act 1103 cancel main 1012"));

        HomeActivity home = offerwallTab();  // a rebuilt page: the video is still available
        MaterialDialog dialog = tapVideoRow(home);
        assertEquals("Rewarded Video", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(3000);
        // Both the start (confirm) and the completion must be logged for ad 1012 after a single
        // OK.
        assertTrue(HostApp.server.calls.containsAll(Arrays.asList("act 1103 confirm main 1012", "act 1103 complete main 1012")));
        // 25 is the VIDEO ledger total after one rewarded video for this account.
        assertEquals(25, a.ledger.sum(Ledger.VIDEO));

        // Initialising again with an empty user id leaves no video available, so the same row now
        // shows the no-video dialog instead of the rewarded one.
        SupersonicFactory.getInstance().initRewardedVideo(home, "key", "");  // without a user id: no video
        AppHost.settle(500);
        assertEquals("No video now", tapVideoRow(home).getTitleView().getText().toString());
    }
}
