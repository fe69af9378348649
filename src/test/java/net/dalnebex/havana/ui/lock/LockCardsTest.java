/*
 * Checks LockActivity once ads have been fetched for a stub member. Every AdDetailFragment card
 * shows an image, and the center shows a clock plus the current ad's costs and type icon. Moving
 * through the pager reports each ad's impression to the server once. A second test adds two ads
 * straight through AdItemManager, broadcasts an install of one ad's package, and expects the pager
 * to reload with a single page at position 0.
 */
package net.dalnebex.havana.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Collections;
import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdContentResolver;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AppHost;
import net.dalnebex.havana.HostApp;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class LockCardsTest {
    /** Cards show the ads' images, the center shows the clock, costs and type icon, and each impression reaches the server once. */
    @Test public void cardsShowAdsAndReportEachImpressionOnce() throws Exception {
        AppHost.member("9401", "cards@example.com", "secret1");
        // The service handles this broadcast, and the settle lets the fetch and the storing finish
        // before LockActivity is built.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
            .sendBroadcast(new Intent(AdpocketManagerService.requestAdItemAction));
        AppHost.settle(2000);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        AppHost.settle(2000);

        int cards = 0;
        for (Fragment f : lock.getSupportFragmentManager().getFragments()) {
            if (f instanceof AdDetailFragment) {
                cards++;
                assertTrue(((ImageView) f.getView().findViewById(R.id.ad_detail_image)).getDrawable() != null);
            }
        }
        assertTrue(cards > 0);
        // The clock must read h:mm or hh:mm, with no seconds.
        assertTrue(((TextView) lock.findViewById(R.id.lock_screen_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertEquals("5", ((TextView) lock.findViewById(R.id.lock_ad_type_cost)).getText().toString());   // 1001, cpm
        // The two cost views hold two different costs of the same current ad.
        assertEquals("1", ((TextView) lock.findViewById(R.id.lock_screen_off_cost)).getText().toString());

        ViewPager pager = (ViewPager) lock.findViewById(R.id.contentsPager);
        pager.setCurrentItem(pager.getCurrentItem() + 2);                                                    // 1003, cpv
        assertEquals("20", ((TextView) lock.findViewById(R.id.lock_ad_type_cost)).getText().toString());
        ImageView icon = (ImageView) lock.findViewById(R.id.icon_ad_type);
        assertEquals(R.drawable.icon_video, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Coming back shows ad 1001 a second time. The counts below still expect one impression
        // each, so showing an ad again must not report it again.
        pager.setCurrentItem(pager.getCurrentItem() - 2);
        AppHost.settle(1000);
        // Collections.frequency counts exact matches of the whole recorded line.
        assertEquals(1, Collections.frequency(HostApp.server.calls, "act 9401 impress main 1001"));
        assertEquals(1, Collections.frequency(HostApp.server.calls, "act 9401 impress main 1003"));
    }

    /** When an install leaves one pending ad, the reloaded pager has exactly one page for it. */
    @Test public void reloadWithOneAdLeftGivesOnePage() throws Exception {
        AppHost.member("9402", "cards2@example.com", "secret1");
        for (String n : new String[] {"1001", "1002"}) {
            ResponseAdItemInfo ad = new ResponseAdItemInfo();
            // Both ads share type and costs and differ only in serial and package, so the install
            // broadcast matches exactly one of them.
            ad.setIserial(n);
            ad.setType("cpm");
            ad.setMainCost("5");
            ad.setSubCost("1");
            ad.setPackageName("com.example.app" + n);
            AdItemManager.getInstance(RuntimeEnvironment.getApplication()).insertAdItem(ad, AdContentResolver.AdItemState.NOT_VIEWED);
        }
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        ViewPager pager = (ViewPager) lock.findViewById(R.id.contentsPager);
        // With two ads the adapter reports 2000 pages, not 2, while one ad left must give exactly
        // 1.
        assertEquals(2000, pager.getAdapter().getCount());
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
            new Intent(AdpocketManagerService.installNotificationAction).putExtra("package_name", "com.example.app1001"));
        AppHost.settle(500);
        assertEquals(1, pager.getAdapter().getCount());
        // With a single page, position 0 is the only valid one.
        assertEquals(0, pager.getCurrentItem());
    }
}
