/*
 * Checks HomeActivity's four bottom tabs. Every click or page change must set the pager page, the
 * selected tab's icon resource, exactly one visible underline and the fragment type on that page.
 * Scheme links opened through HavanaUtils.openUrl start HomeActivity from the application with a
 * target tab and sometimes a further screen. A last test starts home with the EXIT extra and
 * confirms that it only hands on to MainActivity2 and makes no version request to the stub server.
 */
package net.dalnebex.havana.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havana.ui.offerwall.OfferwallFragment;
import net.dalnebex.havana.ui.setting.SettingsAccountActivity;
import net.dalnebex.havana.ui.setting.SettingsFragment;
import net.dalnebex.havana.ui.store.StoreTabFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class HomeTabsTest {
    /**
     * ICONS and PAGES are indexed by page number, in the same order as the tab and underline
     * arrays in assertTab. A new tab needs an entry in all four arrays.
     */
    private static final int[] ICONS = {R.drawable.tab_home_normal, R.drawable.tab_offerwall_normal, R.drawable.tab_cashout_normal, R.drawable.tab_setting_normal};
    private static final Class<?>[] PAGES = {HomeFragment.class, OfferwallFragment.class, StoreTabFragment.class, SettingsFragment.class};

    private static void assertTab(HomeActivity home, int page) {
        assertEquals(page, home.viewPager.getCurrentItem());
        ImageView[] tabs = {home.homeTab, home.offerwallTab, home.cashoutTab, home.settingTab};
        View[] lines = {home.homeUnderline, home.offerwallUnderline, home.cashoutUnderline, home.settingUnderline};
        assertEquals(ICONS[page], shadowOf(tabs[page].getDrawable()).getCreatedFromResId());
        // Each underline must be visible exactly when its index is the current page, so page 2
        // expects only cashoutUnderline to show.
        for (int i = 0; i < 4; i++) assertEquals(i == page, lines[i].getVisibility() == View.VISIBLE);
        // Looking the fragment up by the pager adapter's tag also proves that the page was
        // created.
        assertTrue(PAGES[page].isInstance(home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)));
    }

    /** Each tab click and each swipe shows its page with icon and underline; each scheme link picks its tab and screen. */
    @Test public void tabsByClickAndSwipeAndSchemeLinks() throws Exception {
        AppHost.member("801", "tabs@example.com", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTab(home, 0);
        // The order 2, 1, 3, 0 makes every click change the page, including the return to 0 from
        // 3.
        for (int page : new int[] {2, 1, 3, 0}) {
            new View[] {home.homeTab, home.offerwallTab, home.cashoutTab, home.settingTab}[page].performClick();
            AppHost.settle(300);
            assertTab(home, page);
        }
        // The tabs are already on page 0 here, so moving to 3 is a real change that the tab state
        // has to follow.
        home.viewPager.setCurrentItem(3, true);  // what a swipe ends in
        AppHost.settle(300);
        assertTab(home, 3);

        Application app = RuntimeEnvironment.getApplication();
        // These arrays run in parallel: schemes[i] must land on pages[i] and start opened[i], or
        // nothing where that entry is null. "invite" stays on page 0 but opens the invite screen,
        // and "targeting" stays on settings and opens the account screen.
        String[] schemes = {"home", "offerwall", "store", "settings", "invite", "targeting"};
        int[] pages = {0, 1, 2, 3, 0, 3};
        Class<?>[] opened = {null, null, null, null, InviteFriendActivity.class, SettingsAccountActivity.class};
        for (int i = 0; i < schemes.length; i++) {
            HavanaUtils.openUrl(app, schemes[i]);
            // openUrl starts its activity from the application, so the link's intent is popped
            // from the application's shadow, not from an activity's.
            HomeActivity linked = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            AppHost.settle(300);
            assertTab(linked, pages[i]);
            // selectedSubTab is static and keeps its value across the activities built in this
            // loop. It is checked only right after the store link.
            if (i == 2) assertEquals(20, HomeActivity.selectedSubTab);   // the store scheme's sub tab
            Intent next = shadowOf(linked).getNextStartedActivity();
            // Class names are compared with null meaning "nothing started", so a link that should
            // open no screen fails if it starts one.
            assertEquals(opened[i] == null ? null : opened[i].getName(), next == null ? null : next.getComponent().getClassName());
        }
    }

    /** EXIT hands on to MainActivity2 and stops there: no tab, no popup, no version check. */
    @Test public void exitStartsMainAndStops() throws Exception {
        // Counting the calls first lets the final check look only at requests made during this
        // test.
        int checks = HostApp.server.calls.size();
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("EXIT", true).putExtra("SIGNUP_POINT", "100");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, exit).setup().get();
        AppHost.settle(500);
        assertTrue(home.isFinishing());
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("EXIT", false));
        // Nothing starts after MainActivity2, not even the reward popup that a SIGNUP_POINT of
        // "100" would otherwise bring.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(false, HostApp.server.calls.subList(checks, HostApp.server.calls.size()).contains("POST /api/etc/get_latest_version"));
    }
}
