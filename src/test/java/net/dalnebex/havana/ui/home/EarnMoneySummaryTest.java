/*
 * Checks how EarnMoneyActivity summarises ledger entries seeded in the stub account: the balance,
 * the total for each kind, the first install row's title, list sizes, and the expand and collapse
 * toggle of every section row. A second test uses native graphics, so text is measured and a long
 * install title wraps. It then compares the install list's height with that of its only row.
 * Entries are added before the activity is built, and settle lets the loaded data reach the views.
 */
package net.dalnebex.havana.ui.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.stubserver.Ledger;
import net.dalnebex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class EarnMoneySummaryTest {
    private static String text(EarnMoneyActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The ledger's totals and lists show; each section row opens and closes its list. */
    @Test public void pointsSummaryFromLedgerAndSectionsToggle() throws Exception {
        StubServer.Account a = AppHost.member("806", "earn@example.com", "secret6");
        a.ledger.add(Ledger.SIGNUP, "Sign-up bonus", "", 100);
        a.ledger.add(Ledger.INSTALL, "Puzzle Game", "Install and open the game", 1500);
        a.ledger.add(Ledger.USED, "PLN Rp 10000", "123456", 1000);
        EarnMoneyActivity earn = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        AppHost.settle(2000);
        // Credits of 100 and 1500 give the total "1,600 P". Subtracting the 1000 used gives a
        // balance of 600, shown without grouping or unit.
        assertEquals("600", text(earn, R.id.balance_points));
        assertEquals("1,600 P", text(earn, R.id.total_points));
        assertEquals("1,500 P", text(earn, R.id.install_points));
        assertEquals("100 P", text(earn, R.id.signup_point));
        assertEquals("1,000 P", text(earn, R.id.used_points));
        // The first row is made straight from the adapter, so the title check does not need the
        // list to be laid out while it is collapsed.
        assertEquals("Puzzle Game", ((TextView) earn.installPointList.getAdapter().getView(0, null, earn.installPointList)
            .findViewById(R.id.ad_point_list_item_tite)).getText().toString());
        assertEquals(1, earn.usedPointList.getAdapter().getCount());
        assertEquals(0, earn.videoPointList.getAdapter().getCount());

        // rows[i] is the header that toggles parts[i], so both arrays must keep the same order.
        // The recommendation header toggles a layout, not a list.
        int[] rows = {R.id.install_points_layout, R.id.execution_points_layout, R.id.video_points_layout, R.id.action_points_layout,
            R.id.used_points_layout, R.id.recommendataion_point_layout};
        View[] parts = {earn.installPointList, earn.executionPointList, earn.videoPointList, earn.actionPointList,
            earn.usedPointList, earn.recommendationSubLayout};
        for (int i = 0; i < rows.length; i++) {
            // The first click must show the section and the second must hide it, so each section
            // has to be hidden when the loop reaches it.
            earn.findViewById(rows[i]).performClick();
            assertEquals(View.VISIBLE, parts[i].getVisibility());
            earn.findViewById(rows[i]).performClick();
            assertEquals(View.GONE, parts[i].getVisibility());
        }
    }

    /** A title longer than one line wraps in its row, and the list is made as tall as that row. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real text measuring, so the title wraps
    @Test public void longTitleRowShowsWhole() throws Exception {
        StubServer.Account a = AppHost.member("807", "earn2@example.com", "secret7");
        a.ledger.add(Ledger.INSTALL, "Install Puzzle Game Deluxe, open it and reach level three within seven days", "", 1500);
        EarnMoneyActivity earn = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        AppHost.settle(2000);
        earn.findViewById(R.id.install_points_layout).performClick();
        // The short settle lets the expanded list lay out before its child and height are read.
        AppHost.settle(100);
        View row = earn.installPointList.getChildAt(0);
        // The list is exactly as tall as its single wrapped row, so the row is not cut to a
        // one-line height.
        assertEquals(row.getHeight(), earn.installPointList.getHeight());
    }
}
