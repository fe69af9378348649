/*
 * Checks the settings tab's update badge. For each latest version the stub server reports, a new
 * HomeActivity is built and the settings tab's icon resource is compared with the plain or the
 * update icon. The server value is reset in finally, so later tests again see "1.0.0".
 */
package net.dalnebex.havana.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class HomeVersionBadgeTest {
    /** The app is 1.0: only a newer latest version (compared part by part) marks the settings tab. */
    @Test public void newerLatestVersionMarksSettingsTab() throws Exception {
        // Against 1.0, "1.0.0" is equal and "0.9.9" is older, so both keep the plain icon. "2" is
        // newer in its first part and "1.0.1" in its third, so both get the update icon.
        String[] latest = {"1.0.0", "0.9.9", "2", "1.0.1"};
        int[] icon = {R.drawable.tab_setting_disable, R.drawable.tab_setting_disable,
            R.drawable.tab_setting_disable_update, R.drawable.tab_setting_disable_update};
        try {
            for (int i = 0; i < latest.length; i++) {
                HostApp.server.latestVersion = latest[i];
                HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
                AppHost.settle(1000);
                // The version string is the assertion message, so a failure names the case.
                assertEquals(latest[i], icon[i], shadowOf(home.settingTab.getDrawable()).getCreatedFromResId());
            }
        } finally {
            HostApp.server.latestVersion = "1.0.0";
        }
    }
}
