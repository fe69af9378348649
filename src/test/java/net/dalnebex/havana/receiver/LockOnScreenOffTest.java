/*
 * Checks that a screen-off broadcast opens LockActivity in a new task while the lock-screen
 * setting is on, and opens nothing once it is switched off. The running-task list is seeded first,
 * because the receiver reads which activity is on top.
 */
package net.dalnebex.havana.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import java.util.Collections;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.lock.LockActivity;
import net.dalnebex.havana.ui.login.MainActivity2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class LockOnScreenOffTest {
    /** Screen off opens the lock screen over the running task; with the lock-screen switch off nothing opens. */
    @Test public void screenOffOpensLockScreenUnlessSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity2.class);
        // A single running task with MainActivity2 on top is what the receiver sees as the current
        // screen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.settle(300);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        // A receiver has no activity context, so starting LockActivity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // With the switch off, the same broadcast must start nothing.
        AdPreferences.setLockScreen(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.settle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
