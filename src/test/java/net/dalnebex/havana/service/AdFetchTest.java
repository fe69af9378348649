/*
 * Checks how the ad box is filled. The first test signs a member in through MainActivity2 with
 * com.example.puzzle installed, so ad 1005, which installs that package, must be missing from the
 * list fetched from StubServer. The second calls saveAdItems directly and reads the IncomingAdBox
 * content provider to see default ads cut down to the config's ad_max_cnt.
 */
package net.dalnebex.havana.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.ui.lock.LockActivity;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.havanacore.response.ResponseAdItemListInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AdFetchTest {
    /** After the automatic login the ad box holds the server's running ads, less the one whose app is installed. */
    @Test public void loginFillsAdBoxWithoutInstalledApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.member("9251", "fetch@example.com", "secret1");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        // Marking the package as installed makes the app drop the CPI ad whose app is already on
        // the device.
        shadowOf(app.getPackageManager()).installPackage(installed);

        // LockActivity is created first, so it is running when the ad list arrives and reloads its
        // cards.
        Robolectric.buildActivity(LockActivity.class).setup();  // its cards reload once the ads are in
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Launching MainActivity2 with a stored member starts the automatic login, which then
        // fetches the ads.
        Robolectric.buildActivity(MainActivity2.class, launch).setup();
        AppHost.settle(6000);

        List<String> iserials = new ArrayList<>();
        for (ResponseAdItemInfo i : AdItemManager.getInstance(app).getAdItemList()) iserials.add(i.getIserial());
        // The order is the server's list order, not sorted by iserial: 1012 comes before 1008, and
        // 1005 is absent because its app is installed.
        assertEquals("[1001, 1002, 1003, 1004, 1006, 1007, 1012, 1008, 1010, 1011]", iserials.toString());
        // Mode 1 is the ad-item mode expected after this fetch.
        assertEquals(1, AdpocketApp.getAdItemMode());
        assertEquals(10, ((AdpocketApp) app).getAdItems().size());
        // NOTI_DELAY_CPM in the main prefs shows that the list's config block was saved along with
        // the ads.
        assertTrue(app.getSharedPreferences(AppPrefs.prefsName, 0).contains("NOTI_DELAY_CPM"));  // the list's config
    }

    /** Default ads kept in the box are trimmed to the config's ad_max_cnt, lowest iserial first. */
    @Test public void savedDefaultAdsAreLimitedToMaxCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three default ads with ad_max_cnt 2 means one must be dropped.
        AdItemManager.getInstance(app).saveAdItems(new Gson().fromJson("{\"config\":{\"ad_max_cnt\":2},\"default_ad_items\":"
            + "[{\"iserial\":\"9001\"},{\"iserial\":\"9002\"},{\"iserial\":\"9003\"}]}", ResponseAdItemListInfo.class));
        Cursor c = app.getContentResolver().query(Uri.parse("content://net.dalnebex.adpocket/IncomingAdBox"),
            new String[] {"iserial"}, "ad_type = ?", new String[] {"default"}, "iserial asc");
        List<String> kept = new ArrayList<>();
        while (c.moveToNext()) kept.add(c.getString(0));
        c.close();
        // 9001 has the lowest iserial and is the one removed, leaving 9002 and 9003.
        assertEquals("[9002, 9003]", kept.toString());
    }
}
