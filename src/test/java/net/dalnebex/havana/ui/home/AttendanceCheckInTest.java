/*
 * Follows a weekly attendance check-in from login to credit. The stub account is given two earlier
 * check-ins, MainActivity2 logs in and stores the attendance string, and HomeActivity is built
 * from the intent that login started. Home then starts AttendanceActivity, whose check button
 * makes the server credit 10 points, and EarnMoneyActivity shows that credit. A second
 * AttendanceActivity covers local state that lags the server. Each screen is built from the intent
 * recorded by the one before it, so the steps must run in this order.
 */
package net.dalnebex.havana.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.stubserver.Ledger;
import net.dalnebex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AttendanceCheckInTest {
    /** Day 3 of the week is due: login brings the state, home opens the check-in, the server credits 10 points. */
    @Test public void loginBringsDueDayAndCheckInCreditsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.Account a = AppHost.member("805", "attend@example.com", "secret5");
        // Two earlier check-ins make day three the due day, so login yields "XXO----": two X, an O
        // at index 2 and four dashes for the rest of the week.
        a.checkins = 2;
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppHost.settle(5000);
        // Reusing the intent that login started gives HomeActivity the same extras it would get in
        // the app.
        Intent homeIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("XXO----", AppPrefs.getAttendanceGivedPoints(app));

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        Intent attendance = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AttendanceActivity.class.getName(), attendance.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AttendanceActivity.class, attendance).setup().get();
        // The days container has one child for each of the seven characters in the attendance
        // string.
        assertEquals(7, ((android.view.ViewGroup) screen.findViewById(R.id.attendance_days)).getChildCount());
        screen.findViewById(R.id.attendance_check).performClick();
        AppHost.settle(2000);
        assertEquals(10, a.ledger.sum(Ledger.CHECKIN));
        assertEquals("+10 P for today's attendance", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Pause and resume repeats home's on-resume due check. Today is now credited, so no
        // activity is started.
        home.pause().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        Activity earn = Robolectric.buildActivity(EarnMoneyActivity.class).setup().get();
        AppHost.settle(2000);
        assertEquals("10 P", ((TextView) earn.findViewById(R.id.checkin_point)).getText().toString());

        // already given on the server (e.g. from another device): the screen closes as done
        AppPrefs.setAttendanceGivedPoints(app, "XXO----");
        Activity again = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        again.findViewById(R.id.attendance_check).performClick();
        AppHost.settle(2000);
        assertTrue(again.isFinishing());
        // The local string now marks day three as done, while the ledger stays at 10, so the
        // server made no second credit.
        assertEquals("XXX----", AppPrefs.getAttendanceGivedPoints(app));
        assertEquals(10, a.ledger.sum(Ledger.CHECKIN));
    }
}
