/*
 * Runs the cost-per-execution flow against the stub server. The member's ads are fetched by
 * broadcasting the service's request action, "participate" is clicked on ad 1006's LockDialog, and
 * the single stored CPE entry is then watched. One test starts a real OS process named after the
 * ad's package. The other moves the entry's time back. Both then wait and check the server ledger,
 * the ad store and the CPE list. The shared participate helper must run first in each test because
 * it creates the entry that the checks depend on.
 */
package net.dalnebex.havana.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import java.util.ArrayList;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.lock.LockDialog;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.stubserver.Ledger;
import net.dalnebex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class CpeConversionTest {
    /**
     * JUnit makes a new instance for each test method, so this field holds that test's Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Fetches the member's ads and clicks "participate" on the cpe ad's dialog; returns the stored entry. */
    private String participate(String userCd) throws Exception {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AdpocketManagerService.requestAdItemAction));
        AppHost.settle(3000);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is built from the ad store, so the fetch above must already have stored ad
        // 1006.
        LockDialog dialog = new LockDialog(host, AdItemManager.getInstance(app).getAdItem("1006"), true);
        dialog.show();
        dialog.findViewById(R.id.lock_dialog_participate).performClick();
        AppHost.settle(2000);
        // The stub server records each ad action as a text line "act <member> <action> main <ad>".
        // The confirm line shows that the click reached the server for this member.
        assertTrue(HostApp.server.calls.contains("act " + userCd + " confirm main 1006"));
        assertNotNull(AdItemManager.getInstance(app).getAdItem("1006"));
        ArrayList<String> entries = AppPrefs.getCpeList(app);
        assertEquals(1, entries.size());
        // The entry is a "::"-joined record: package, a millisecond time, ad 1006, then 120 and
        // 60. The 120 matches the ledger sum that runningAppCompletesCpe expects, and the 60 is
        // the field that cpePastWaitIsRemoved passes by moving the time back 61 s.
        assertTrue(entries.get(0).matches("com\\.example\\.wallet::\\d+::1006::120::60"));
        return entries.get(0);
    }

    /** Once a process named after the package runs, the watcher completes the ad with its points. */
    @Test public void runningAppCompletesCpe() throws Exception {
        StubServer.Account a = AppHost.member("9201", "cpe1@example.com", "pass1234");
        participate("9201");
        // "exec -a" replaces the process name of sleep, so for 30 s a process named
        // com.example.wallet exists. This step needs bash on the machine that runs the test.
        Process p = new ProcessBuilder("bash", "-c", "exec -a com.example.wallet sleep 30").start();
        try {
            AppHost.settle(4000);
        } finally {
            // The process is destroyed in finally, so a failing settle never leaves a 30-second
            // sleeper running.
            p.destroy();
        }
        assertEquals(120, a.ledger.sum(Ledger.EXECUTION));
        assertNull(AdItemManager.getInstance(app).getAdItem("1006"));
        assertTrue(AppPrefs.getCpeList(app).isEmpty());
    }

    /** Past wait_conversion (the entry's time set back 61 s) the watcher drops the ad without points. */
    @Test public void cpePastWaitIsRemoved() throws Exception {
        StubServer.Account a = AppHost.member("9202", "cpe2@example.com", "pass1234");
        String[] entry = participate("9202").split("::");
        // Index 1 is the millisecond time. Subtracting 61000 moves it 61 s into the past, so
        // 1000000 would become 939000.
        entry[1] = "" + (Long.parseLong(entry[1]) - 61000);
        ArrayList<String> list = new ArrayList<>();
        list.add(String.join("::", entry));
        // Saving a one-element list replaces the stored list, so the watcher sees only the aged
        // entry.
        AppPrefs.saveCpeList(app, list);
        AppHost.settle(3000);
        assertNull(AdItemManager.getInstance(app).getAdItem("1006"));
        assertTrue(AppPrefs.getCpeList(app).isEmpty());
        // The ad and the entry are gone while the ledger stays at 0, so the entry was dropped
        // without a credit.
        assertEquals(0, a.ledger.sum(Ledger.EXECUTION));
    }
}
