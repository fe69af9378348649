/*
 * Drives HomeActivity's first page. Buttons on the home fragment start EarnMoneyActivity and
 * InviteFriendActivity. A pause and resume cycle starts AttendanceActivity only once AppPrefs
 * holds a due day. The store button moves the pager to page 2 with its coupon sub-tab marked.
 * Every check pops the next started intent from the activity's shadow, so intents are used up in
 * the order they are asserted.
 */
package net.dalnebex.havana.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havanacore.AppPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class HomeFragmentTest {
    /** Page 0 opens earn-money, invite and the store's coupon sub-tab, and asks for the attendance check on resume. */
    @Test public void homePageOpensItsScreensAndAttendanceOnResume() throws Exception {
        AppHost.member("804", "homepage@example.com", "secret4");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View page = home.homeFragment.getView();
        page.findViewById(R.id.home_earn_money).performClick();
        assertEquals(EarnMoneyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.home_invite_friend).performClick();
        assertEquals(InviteFriendActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        controller.pause().resume();  // nothing due: no attendance screen
        assertNull(shadowOf(home).getNextStartedActivity());
        Application app = RuntimeEnvironment.getApplication();
        // This sets a three-day period whose string has one done day and one "O", and index 1
        // points at that "O". The login test stores the same marker for the due day.
        AppPrefs.setAttendancePeriod(app, 3);
        AppPrefs.setAttendanceGivedPoints(app, "XO-");
        AppPrefs.setAttendanceIndex(app, 1);
        controller.pause().resume();
        assertEquals(AttendanceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.home_store).performClick();
        AppHost.settle(300);
        assertEquals(2, home.viewPager.getCurrentItem());
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment on page 2.
        View store = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        // The coupon underline shown on the store page marks the coupon sub-tab as selected.
        assertEquals(View.VISIBLE, store.findViewById(R.id.tab_coupon_underline).getVisibility());
    }
}
