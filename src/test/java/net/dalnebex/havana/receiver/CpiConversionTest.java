/*
 * Walks a cost-per-install ad from the click to its end. participate fetches the member's ads,
 * presses "participate" on the LockDialog for ad 1005, checks the server's act call and returns
 * the alarm set about ten minutes ahead. One test then broadcasts the install of the ad's package
 * and expects 150 install points and the ad gone. The other fires the alarm first and expects the
 * ad gone with no points.
 */
package net.dalnebex.havana.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.ui.lock.LockDialog;
import net.dalnebex.stubserver.Ledger;
import net.dalnebex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class CpiConversionTest {
    /** Fetches the member's ads and clicks "participate" on the cpi ad's dialog; returns its alarm. */
    private ShadowAlarmManager.ScheduledAlarm participate(String userCd) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The local broadcast asks the running ad service to fetch the list, which then needs
        // settling to arrive from the server.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AdpocketManagerService.requestAdItemAction));
        AppHost.settle(3000);
        // A bare Activity is enough to host the dialog's window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LockDialog dialog = new LockDialog(host, AdItemManager.getInstance(app).getAdItem("1005"), true);
        dialog.show();
        dialog.findViewById(R.id.lock_dialog_participate).performClick();
        AppHost.settle(2000);
        // StubServer logs each act call as "act <userCd> <action> <source> <iserial>".
        assertTrue(HostApp.server.calls.contains("act " + userCd + " confirm main 1005"));
        // The ad stays in the box after the click, because only an install or the alarm removes
        // it.
        assertNotNull(AdItemManager.getInstance(app).getAdItem("1005"));
        ShadowAlarmManager.ScheduledAlarm alarm =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm must fire about 600000 ms, which is 10 minutes, from now, within 10 seconds of
        // slack for the settle time.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 600000) < 10000);
        return alarm;
    }

    /** The install of the clicked app completes the ad: points in the ledger, the ad out of the box. */
    @Test public void installCompletesClickedCpi() throws Exception {
        StubServer.Account a = AppHost.member("9101", "cpi1@example.com", "pass1234");
        participate("9101");
        // Robolectric registers manifest receivers by action only, so the manifest's filter (with its
        // package scheme) is registered here as the system would hold it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        RuntimeEnvironment.getApplication().registerReceiver(new PackageIntentReceiver(), filter);
        RuntimeEnvironment.getApplication().sendBroadcast(
            new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
        AppHost.settle(2000);
        // The install is booked in the ledger under Ledger.INSTALL, for 150 points.
        assertEquals(150, a.ledger.sum(Ledger.INSTALL));
        assertNull(AdItemManager.getInstance(RuntimeEnvironment.getApplication()).getAdItem("1005"));
    }

    /** When the conversion window ends first, the alarm removes the ad and no points are given. */
    @Test public void alarmAfterWindowRemovesCpi() throws Exception {
        StubServer.Account a = AppHost.member("9102", "cpi2@example.com", "pass1234");
        // Sending the alarm's PendingIntent acts as the conversion window running out before any
        // install.
        participate("9102").operation.send();
        AppHost.settle(1000);
        assertNull(AdItemManager.getInstance(RuntimeEnvironment.getApplication()).getAdItem("1005"));
        assertEquals(0, a.ledger.sum(Ledger.INSTALL));
    }
}
