/*
 * Checks what DeviceInfoCollector.collect stores in the DeviceInfo its singleton hands back, after
 * seeding the Robolectric application with the phone-state permission, a SIM operator, the
 * auto-time setting or an ANDROID_ID. The first test runs collect and then the ad-id lookup on one
 * background thread, and compares the ad id and hashed ad id with what AdvertisingIdClient and
 * AppPrefs.getAdCode give; the second reads the serial and ANDROID_ID back.
 */
package net.dalnebex.havanacore.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dalnebex.havanacore.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {

    @Test
    public void collectFillsTheAdIdAndTheUdidTheLegacyRequestsSend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Operator "51010" is expected to split into MCC "510" (the first three digits) and MNC
        // "10" (the rest).
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("51010");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);

        // the ad id may not be read on the main thread, so collect runs in the background as the app does
        ExecutorService background = Executors.newSingleThreadExecutor();
        // get waits at most ten seconds, so a collect that hangs fails the test with a timeout
        // instead of blocking it.
        background.submit(() -> DeviceInfoCollector.getInstance().collect(app)).get(10, TimeUnit.SECONDS);
        // Submitted to the same single thread, this lookup runs only after collect has returned.
        String adId = background.submit(() -> AdvertisingIdClient.getAdvertisingIdInfo(app).getId()).get(10, TimeUnit.SECONDS);
        background.shutdown();

        DeviceInfo info = DeviceInfoCollector.getInstance().getDeviceInfo();
        assertTrue(info.isAdIdAttempted());
        assertNull(info.getAdIdError());
        assertFalse(info.isLimitAdTracking());
        assertFalse(adId.isEmpty());
        assertEquals(adId, info.getAdId());
        assertEquals("510", info.getSimMcc());
        assertEquals("10", info.getSimMnc());
        assertTrue(info.isAutoTime());

        // the hashed id is the same value AppPrefs.getAdCode derives from the stored ad id
        AppPrefs.setAdId(app, adId);
        AppPrefs.adCode = null;
        assertEquals(AppPrefs.getAdCode(app), info.getHashedAdId());
        // The hash must be 40 lowercase hex digits, a hyphen, one character, one or more digits
        // and one last character; a tail such as "-x36y" fits.
        assertTrue(info.getHashedAdId().matches("[0-9a-f]{40}-.\\d+."));
    }

    /** The build serial and the ANDROID_ID are kept in their own fields, as the sign-up and login requests read them. */
    @Test
    public void collectKeepsSerialAndAndroidId() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        DeviceInfoCollector.getInstance().collect(app);
        DeviceInfo info = DeviceInfoCollector.getInstance().getDeviceInfo();
        // Compared with whatever Build.SERIAL reports in this environment, not with a fixed value.
        assertEquals(Build.SERIAL, info.getSerial());
        assertEquals("a1b2c3d4", info.getAndroidId());
    }
}
