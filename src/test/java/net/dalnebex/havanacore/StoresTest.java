/*
 * Checks that the UserPrefs and ServerPrefs singletons keep their values across a restart. The
 * setters write through the context, restart clears the static instance field by reflection, and
 * load(context) must then be called on the new instance to read the values back. Before load, the
 * new UserPrefs reports an empty email.
 */
package net.dalnebex.havanacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import net.dalnebex.havanacore.server.ServerInfo;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserInfo;
import net.dalnebex.havanacore.user.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Drops the process-wide singleton, as a restart of the app would. */
    private static void restart(Class<?> store) throws Exception {
        // Relies on each store keeping its singleton in a static field named instance; the owner
        // passed to set is null because the field is static.
        Field instance = store.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void userSurvivesRestart() throws Exception {
        // The spaces around the email show that it is trimmed by the time it is read back.
        UserPrefs.getInstance().setEmail(context, " a@b.example ");
        UserPrefs.getInstance().setPassword(context, "pw-hash");
        UserPrefs.getInstance().setJoinPath(context, "email");
        UserPrefs.getInstance().setNonce(context, "bm9uY2U=");
        UserPrefs.getInstance().setShowTutorial(context, true);

        restart(UserPrefs.class);
        // Before load, the new singleton has nothing from storage.
        assertEquals("", UserPrefs.getInstance().getUserInfo().getEmail());
        UserPrefs.getInstance().load(context);

        UserInfo user = UserPrefs.getInstance().getUserInfo();
        assertEquals("a@b.example", user.getEmail());
        assertEquals("pw-hash", user.getPassword());
        assertEquals("email", user.getJoinPath());
        assertEquals("bm9uY2U=", user.getNonce());
        assertTrue(user.getShowTutorial());
    }

    @Test
    public void serverPointsSurviveRestart() throws Exception {
        ServerPrefs.getInstance().setSignupPoint(context, "500");
        // Point amounts are stored and read back as strings.
        ServerPrefs.getInstance().setMgmPoint(context, "1000");

        restart(ServerPrefs.class);
        ServerPrefs.getInstance().load(context);

        ServerInfo server = ServerPrefs.getInstance().getServerInfo();
        assertEquals("500", server.getSignupPoint());
        assertEquals("1000", server.getMgmPoint());
    }
}
