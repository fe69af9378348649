/*
 * Exercises the store tab of HomeActivity and its redeem screens against HostApp's StubServer. The
 * tests cover switching sub-tabs, cashing out through IndonesiaRedeemDetailActivity and
 * DokuNumberInputActivity, the withdrawal history, and the coupon list built from completed
 * withdrawals. The helpers seed a server account first: member puts points on its ledger and
 * withdrawn adds withdrawal records. Each test then builds the activities and lets AppHost.settle
 * deliver the replies. The screens chain through started Intents: the list starts the detail, the
 * detail's Next starts number entry, and the outcome text is read from the latest MaterialDialog.
 */
package net.dalnebex.havana.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.WithdrawalRequest;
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
public class StoreTest {
    /** A signed-in member with the given points on the server's ledger. */
    private static StubServer.Account member(String userCd, String email, int points) {
        // The password is fixed. The ledger gets a 100-point sign-up entry plus one entry for the
        // rest, so the balance equals points; for example, member(..., 100) adds a second entry of
        // 0.
        StubServer.Account a = AppHost.member(userCd, email, "pw");
        a.ledger.add(Ledger.SIGNUP, "Sign-up bonus", "", 100);
        a.ledger.add(Ledger.ACTION, "Survey", "", points - 100);
        return a;
    }

    /** A withdrawal as the server keeps it. */
    private static void withdrawn(StubServer.Account a, String provider, int cash, String number, String status, String date) {
        // Builds one withdrawal record with the keys the app reads. Only one provider gets the
        // fixed token, which the coupon detail later shows; every other provider gets an empty
        // token.
        JsonObject w = new JsonObject();
        w.addProperty("provider", provider);
        w.addProperty("cash", cash);
        w.addProperty("phone", number);
        w.addProperty("status", status);
        w.addProperty("complete_date", date);
        w.addProperty("token", "PLN".equals(provider) ? "11112222333344445555" : "");
        a.withdrawals.add(w);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the store tab's cash-out list, taps the product at index and returns the redeem screen it opens. */
    private static IndonesiaRedeemDetailActivity redeem(int index) throws Exception {
        // Builds a new HomeActivity on each call, so a test can redeem twice and the balance is
        // read again each time.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_cashout).performClick();
        AppHost.settle(2000);
        ((ListView) subTab(home).getView().findViewById(R.id.list)).performItemClick(null, index + 1, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        // The detail is built from the Intent the list started, so it receives the extras of the
        // chosen product.
        IndonesiaRedeemDetailActivity act = Robolectric.buildActivity(IndonesiaRedeemDetailActivity.class, detail).setup().get();
        AppHost.settle(2000);
        // Next either starts number entry or shows a dialog; callers read the result through
        // getNextStartedActivity or dialogText.
        act.findViewById(R.id.redeem_detail_next).performClick();
        return act;
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static Fragment subTab(HomeActivity home) {
        // Both the cash-out and the coupon sub-tab live in this one container, so the same lookup
        // returns whichever is showing.
        return home.getSupportFragmentManager().findFragmentById(R.id.cashout_coupon_fragment);
    }

    /** The home screen's store button opens the coupon sub-tab (21 kept); the sub-tabs switch; a cash-out view made again lists each product once. */
    @Test public void storeSubTabs() throws Exception {
        AppHost.member("1201", "st1@example.com", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_store).performClick();
        AppHost.settle(1000);
        assertTrue(subTab(home) instanceof CouponFragment);
        assertEquals(21, HomeActivity.selectedSubTab);
        View store = null;
        // Finds the StoreTabFragment by scanning the attached fragments; store stays null if there
        // is none, and the next line would then throw.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof StoreTabFragment) store = f.getView();
        store.findViewById(R.id.tab_cashout).performClick();
        AppHost.settle(1000);
        Fragment cashout = subTab(home);
        assertTrue(cashout instanceof CashoutFragment);
        int rows = ((ListView) cashout.getView().findViewById(R.id.list)).getAdapter().getCount();
        assertTrue(rows > 2);                                          // header, products, footer
        // Detaching and attaching the fragment again rebuilds its view and fills the adapter
        // again; an equal count shows that the products were not appended a second time.
        home.getSupportFragmentManager().beginTransaction().detach(cashout).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(cashout).commitNow();
        AppHost.settle(1000);
        assertEquals(rows, ((ListView) cashout.getView().findViewById(R.id.list)).getAdapter().getCount());
        store.findViewById(R.id.tab_coupon).performClick();
        AppHost.settle(1000);
        assertTrue(subTab(home) instanceof CouponFragment);
    }

    /** Cash-out with the server's balance: the server and the app deduct it; too few points and a 7-digit number are refused; a reply without a message still says the request was received. */
    @Test public void cashoutWithdrawsFromServerBalance() throws Exception {
        StubServer.Account a = member("1202", "st2@example.com", 1100);
        // 1,100 points minus the 1,000-point price leaves the 100 that is checked after the
        // request.
        IndonesiaRedeemDetailActivity act = redeem(0);  // Pulsa Telkomsel 10,000 for 1,000 points
        DokuNumberInputActivity doku = Robolectric.buildActivity(DokuNumberInputActivity.class,
            shadowOf(act).getNextStartedActivity()).setup().get();
        EditText number = (EditText) doku.findViewById(R.id.doku_number);
        // Seven digits keep the confirm button invisible; the eight digits set next make it
        // usable.
        number.setText("0812345");
        assertEquals(View.INVISIBLE, doku.findViewById(R.id.doku_confirm).getVisibility());
        number.setText("08123456");
        doku.findViewById(R.id.doku_confirm).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(2000);
        assertEquals("Your request for Rp 10000 (Telkomsel) was received.", dialogText());
        // Both sides must drop to 100: the server ledger and the total earn the app stores.
        assertEquals(100, a.ledger.balance());
        assertEquals("100", AppPrefs.getTotalEarn(doku));

        // Redeeming the same product again fails the 1,000-point check against the 100 left, so a
        // dialog appears instead of number entry.
        redeem(0);
        assertEquals("Your balance is too low: 100 points.", dialogText());

        // Calls the success callback directly with a body that holds only ret_cd 0, which reaches
        // the fallback message.
        doku.onSuccess(new WithdrawalRequest(), "{\"ret_cd\":0}");  // taken, but the reply has no message
        assertEquals("Your request was received. Its status is in the history.", dialogText());
    }

    /** On a first visit (no balance stored), Next tapped the moment it shows already reads the server's balance. */
    @Test public void nextShowsOnceBalanceIsKnown() throws Exception {
        // The server holds 2,000 points, but the app has stored no balance because no HomeActivity
        // has run.
        member("1205", "st5@example.com", 2000);
        // These are the extras the list puts on the detail Intent: rupiah amount, point price,
        // type and provider.
        Intent detail = new Intent().putExtra("cashoutRp", 10000).putExtra("cashoutPoint", 1000)
            .putExtra("cashoutType", "Pulsa").putExtra("provider", "Telkomsel");
        IndonesiaRedeemDetailActivity act = Robolectric.buildActivity(IndonesiaRedeemDetailActivity.class, detail).setup().get();
        View next = act.findViewById(R.id.redeem_detail_next);
        // Runs main-looper tasks one at a time, so Next is tapped the moment it becomes visible
        // rather than after every reply. The loop runs at most 500 rounds and sleeps 10 ms while
        // the looper is idle, so background replies can post.
        for (int i = 0; i < 500 && next.getVisibility() != View.VISIBLE; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();  // one reply at a time
        }
        next.performClick();
        // Number entry starts only if the detail compared the 1,000-point price against the 2,000
        // points on the server.
        assertEquals(DokuNumberInputActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /** The cash-out list's history button lists each withdrawal with status, amount, provider, number and date. */
    @Test public void redeemHistoryListsWithdrawals() throws Exception {
        StubServer.Account a = member("1203", "st3@example.com", 100);
        withdrawn(a, "PLN", 20000, "123456789", "complete", "2026-01-02 10:00");
        withdrawn(a, "Telkomsel", 10000, "08123456", "request", "");
        AppPrefs.setWithdrawalCount(RuntimeEnvironment.getApplication(), "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_cashout).performClick();
        AppHost.settle(1000);
        subTab(home).getView().findViewById(R.id.fab_1).performClick();
        CashoutRedeemHistoryActivity act = Robolectric.buildActivity(CashoutRedeemHistoryActivity.class,
            shadowOf(home).getNextStartedActivity()).setup().get();
        AppHost.settle(2000);
        ListView list = (ListView) act.findViewById(R.id.list);
        // Rows are taken straight from the adapter, which keeps the order of the server's records:
        // row 0 is the first withdrawn call, row 1 the second.
        View pln = list.getAdapter().getView(0, null, list), pulsa = list.getAdapter().getView(1, null, list);
        // Status complete shows as Approved and status request as Pending. The first row shows
        // only its type, while the second adds "| provider". An empty complete_date shows as "-".
        assertEquals("Approved PLN " + HavanaUtils.formatNumber(20000) + " Meter number 123456789 Completed 2026-01-02 10:00",
            text(pln, R.id.request_state_text) + " " + text(pln, R.id.redeem_type_and_cash) + " " + text(pln, R.id.request_number) + " " + text(pln, R.id.cashout_complete_date));
        assertEquals("Pending Pulsa " + HavanaUtils.formatNumber(10000) + " | Telkomsel Phone number 08123456 Completed -",
            text(pulsa, R.id.request_state_text) + " " + text(pulsa, R.id.redeem_type_and_cash) + " " + text(pulsa, R.id.request_number) + " " + text(pulsa, R.id.cashout_complete_date));
    }

    /** The coupon tab lists the completed PLN withdrawals; one opens its token, meter number and date. */
    @Test public void couponsOpenTheirDetail() throws Exception {
        // Only the completed withdrawal becomes a coupon; the pending one is left out, which is
        // why the header counts 1.
        StubServer.Account a = member("1204", "st4@example.com", 100);
        withdrawn(a, "PLN", 50000, "987654321", "complete", "2026-01-03 09:30");
        withdrawn(a, "Telkomsel", 10000, "08123456", "request", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_store).performClick();
        AppHost.settle(2000);
        ListView list = (ListView) subTab(home).getView().findViewById(R.id.list);
        // Row 0 is the count header, so the coupon sits at row 1, the same position
        // performItemClick opens below.
        assertEquals("You have 1 coupons", text(list.getAdapter().getView(0, null, list), R.id.couponbox_coupon_count));
        assertEquals("PLN " + HavanaUtils.formatNumber(50000), text(list.getAdapter().getView(1, null, list), R.id.provider_and_cash));
        list.performItemClick(null, 1, 0);
        // The detail is built from the started Intent and read through the content view; its
        // token, number and date come from the completed withdrawal record.
        View detail = Robolectric.buildActivity(StoreCouponDetailActivity.class,
            shadowOf(home).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
        assertEquals("11112222333344445555 987654321 2026-01-03 09:30", text(detail, R.id.store_coupon_token)
            + " " + text(detail, R.id.store_coupon_no_meter_idpel) + " " + text(detail, R.id.store_coupon_date));
    }
}
