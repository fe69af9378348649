/*
 * Drives the settings tab of HomeActivity under Robolectric against HostApp's server. A signed-in
 * member opens the tab, flips the notification and Wi-Fi switches, and turns the lock screen off
 * through its dialogs. The scheduled alarm then turns it back on, and the test checks that the
 * update button and each row start the expected screens. The steps must run in this order, because
 * each one reads state the earlier steps left behind: stored preferences, the latest dialog shown
 * and the queue of started activities.
 */
package net.dalnebex.havana.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havanacore.AppPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SettingsTabTest {
    /** A finger on the switch: the touch marks it as the user's, the click toggles it. */
    private static void tap(View v) {
        // Down time and event time are the same uptime value, so this is one fresh press at (1,1);
        // no ACTION_UP is sent, and performClick does the toggling.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.performClick();
    }

    /**
     * Acts on whichever dialog was shown last, so each press must come right after the tap that
     * opened its dialog.
     */
    private static void press(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
    }

    @Test public void switchesLockOffTimerVersionUpdateAndRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.member("1101", "tab@example.com", "secret1");
        HostApp.server.latestVersion = "1.1";  // the version check finds a newer version
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits so the startup version check is answered while the server still reports the newer
        // version.
        AppHost.settle(2000);
        // Later checks then find no newer version.
        HostApp.server.latestVersion = "1.0.0";
        home.findViewById(R.id.tab_setting).performClick();
        AppHost.settle(500);
        // Drops any activity already queued, so the later getNextStartedActivity calls see only
        // what the update button and the rows start.
        shadowOf(home).getNextStartedActivity();
        assertEquals(AppPrefs.getVersionName(app), ((TextView) home.findViewById(R.id.current_version)).getText().toString());

        // One tap each turns notifications off and turns the lock screen on Wi-Fi on, as the two
        // asserts show.
        tap(home.findViewById(R.id.earn_notification));
        tap(home.findViewById(R.id.allow_ad_when_wifi));
        assertFalse(AdPreferences.isNotification(app));
        assertTrue(AdPreferences.isLockScreenWhenWifi(app));

        SwitchCompat lock = (SwitchCompat) home.findViewById(R.id.first_screen_app_execution);
        tap(lock);                      // off dialog, Cancel: back on, nothing stored
        press(DialogAction.NEGATIVE);
        // Cancel must both check the switch again and leave the stored lock-screen flag true.
        assertTrue(lock.isChecked() && AdPreferences.isLockScreen(app));
        // Stores an attendance period and given-points state, which makes turning the lock screen
        // off ask about attendance before the period dialog.
        AppPrefs.setAttendancePeriod(app, 7);
        AppPrefs.setAttendanceGivedPoints(app, "OOX");
        tap(lock);                      // attendance confirmation first, then the period (2 hours)
        assertEquals(app.getString(R.string.lockscreen_off_attendance_dialog_content),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The first POSITIVE confirms the attendance dialog, and the second accepts the period
        // dialog.
        press(DialogAction.POSITIVE);
        press(DialogAction.POSITIVE);
        assertFalse(AdPreferences.isLockScreen(app));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(app.ALARM_SERVICE)).getNextScheduledAlarm();
        // Expects a delay of 2 × 3600 × 1000 = 7,200,000 ms; the 60,000 ms delta covers the time
        // that passed since scheduling.
        assertEquals(2 * 3600 * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
        // Sending the alarm's PendingIntent directly replaces waiting two hours; after settling,
        // the lock-screen flag must be true again.
        alarm.operation.send();
        AppHost.settle(100);
        assertTrue(AdPreferences.isLockScreen(app));

        home.findViewById(R.id.setting_update).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        // rows and screens are parallel arrays: row i must start screens[i]. The announcement and
        // FAQ rows both open SettingsAnnouncementActivity.
        int[] rows = {R.id.layout_account, R.id.layout_announcemenet, R.id.layout_faq, R.id.layout_tutorial, R.id.layout_inquiry,
                R.id.layout_agreement, R.id.layout_privacy, R.id.layout_alliance_propose, R.id.layout_change_password, R.id.layout_member_withdraw};
        Class<?>[] screens = {SettingsAccountActivity.class, SettingsAnnouncementActivity.class, SettingsAnnouncementActivity.class,
                SettingsTutorialActivity.class, SettingsCustomerServiceActivity.class, SettingsAgreementActivity.class, SettingsPrivacyActivity.class,
                SettingsCaulyInfoAndAllianceActivity.class, SettingsChangePasswordActivity.class, SettingsMemberWithdrawActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
