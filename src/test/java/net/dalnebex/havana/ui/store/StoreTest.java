package net.dalnebex.havana.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import net.dalnebex.adplus.celengan.R;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class StoreTest {
    /** A signed-in member as the store reads it: e-mail and password in AppPrefs, the account found by e-mail. */
    private static StubServer.Account member(String userCd, String email, int points) {
        StubServer.Account a = AppHost.member(userCd, email, "pw");
        HostApp.server.accounts.put(email, a);
        RuntimeEnvironment.getApplication().getSharedPreferences(AppPrefs.prefsName, 0).edit()
            .putString("EMAIL", email).putString("PASSWORD", a.password).commit();
        a.ledger.add(Ledger.SIGNUP, "Sign-up bonus", "", 100);
        a.ledger.add(Ledger.ACTION, "Survey", "", points - 100);
        return a;
    }

    /** Opens the store tab's cash-out list, taps the product at index and returns the redeem screen it opens. */
    private static IndonesiaRedeemDetailActivity redeem(int index) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_cashout).performClick();
        AppHost.settle(2000);
        ((ListView) subTab(home).getView().findViewById(R.id.list)).performItemClick(null, index + 1, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        IndonesiaRedeemDetailActivity act = Robolectric.buildActivity(IndonesiaRedeemDetailActivity.class, detail).setup().get();
        AppHost.settle(2000);
        act.findViewById(R.id.redeem_detail_next).performClick();
        return act;
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static Fragment subTab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.cashout_coupon_fragment);
    }

    /** The home screen's store button opens the coupon sub-tab; the sub-tabs switch between cash-out and coupons. */
    @Test public void storeSubTabs() throws Exception {
        AppHost.member("1201", "st1@example.com", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_store).performClick();
        AppHost.settle(1000);
        assertTrue(subTab(home) instanceof CouponFragment);
        View store = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof StoreTabFragment) store = f.getView();
        store.findViewById(R.id.tab_cashout).performClick();
        AppHost.settle(1000);
        assertTrue(subTab(home) instanceof CashoutFragment);
        store.findViewById(R.id.tab_coupon).performClick();
        AppHost.settle(1000);
        assertTrue(subTab(home) instanceof CouponFragment);
    }

    /** Cash-out with the server's balance: the server and the app deduct it; too few points and a 7-digit number are refused. */
    @Test public void cashoutWithdrawsFromServerBalance() throws Exception {
        StubServer.Account a = member("1202", "st2@example.com", 1100);
        IndonesiaRedeemDetailActivity act = redeem(0);  // Pulsa Telkomsel 10,000 for 1,000 points
        DokuNumberInputActivity doku = Robolectric.buildActivity(DokuNumberInputActivity.class,
            shadowOf(act).getNextStartedActivity()).setup().get();
        EditText number = (EditText) doku.findViewById(R.id.doku_number);
        number.setText("0812345");
        assertEquals(View.INVISIBLE, doku.findViewById(R.id.doku_confirm).getVisibility());
        number.setText("08123456");
        doku.findViewById(R.id.doku_confirm).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(2000);
        assertEquals("Your request for Rp 10000 (Telkomsel) was received.", dialogText());
        assertEquals(100, a.ledger.balance());
        assertEquals("100", AppPrefs.getTotalEarn(doku));

        redeem(0);
        assertEquals("Your balance is too low: 100 points.", dialogText());
    }
}
