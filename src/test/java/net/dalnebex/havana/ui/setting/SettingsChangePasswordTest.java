/*
 * Checks that changing the password on SettingsChangePasswordActivity stores the SHA-256 hex of
 * the new password both on the stub server's account and in the local UserPrefs user info, and
 * that the screen then finishes.
 */
package net.dalnebex.havana.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.user.UserPrefs;
import net.dalnebex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SettingsChangePasswordTest {
    /** The server takes the new password, and the next automatic login sends it (MainActivity2 reads UserPrefs). */
    @Test public void changedPasswordReachesServerAndAutomaticLogin() throws Exception {
        StubServer.Account a = AppHost.member("77", "x@example.com", "oldpass");
        SettingsChangePasswordActivity act = Robolectric.buildActivity(SettingsChangePasswordActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.current_password)).setText("oldpass");
        ((EditText) act.findViewById(R.id.new_password)).setText("newpass1");
        ((EditText) act.findViewById(R.id.new_password_confirm)).setText("newpass1");
        // The click starts the change, and the wait lets the server round trip finish before the
        // stored passwords are compared.
        act.findViewById(R.id.change).performClick();
        AppHost.settle(3000);
        // The comparison uses AppPrefs.sha256Hex of the plain text, so the server and UserPrefs
        // are expected to hold the hash rather than "newpass1".
        assertEquals(AppPrefs.sha256Hex("newpass1"), a.password);
        assertEquals(AppPrefs.sha256Hex("newpass1"), UserPrefs.getInstance().getUserInfo().getPassword());
        assertTrue(act.isFinishing());
    }
}
