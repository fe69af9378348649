/*
 * Application subclass that Robolectric tests name in @Config, so every test starts with the app
 * wired to one StubServer. The server is static and created on the first onCreate in the JVM;
 * later tests reuse it but reset per-device state. onCreate points the app's URLs at the server,
 * grants permissions, turns on automatic time, and registers and starts the ad service in the
 * order the app needs.
 */
package net.dalnebex.havana;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import java.lang.reflect.Field;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.ui.home.InviteFriendActivity;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.stubserver.StubServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The app under Robolectric as a device would run it: the stand-in API server as its backend, the
 * manifest's permissions granted, automatic time and time zone on, and the ad service started and
 * bound as Android does it (Robolectric starts and binds no service by itself).
 */
public class HostApp extends AdpocketApp {
    /**
     * This is shared by all tests in the JVM, so accounts added by one test are still there in the
     * next.
     */
    public static StubServer server;
    public static ServiceController<AdpocketManagerService> service;

    @Override
    public void onCreate() {
        try {
            // Only the first app creation starts the server and rewrites the URLs, so the static
            // fields stay pointed at one port.
            if (server == null) {
                server = new StubServer();
                String base = server.start();
                AppPrefs.apiBaseUrl = base;
                // The act and imp URLs and the shortener URL are also sent to the server, so no
                // test reaches a real host.
                AppPrefs.actUrl = base + "/CaulySlideAct";
                AppPrefs.impUrl = base + "/CaulySlideImp";
                InviteFriendActivity.shortenerUrl = base + "/urlshortener/v1/url";
            }
            // Clearing udid makes every known account look as if it were signing in from an unseen
            // device.
            for (StubServer.Account a : server.accounts.values()) a.udid = null; // a device new to the server
            // The support-library LocalBroadcastManager is a static singleton that outlives a
            // Robolectric test, so it is set to null by reflection and the next getInstance builds
            // a fresh one.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null); // a new device: no earlier test's receivers
            String[] perms = getPackageManager()
                .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest asks for none, hence the check.
            if (perms != null) shadowOf(this).grantPermissions(perms);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Automatic time and time zone are switched on because the app checks these settings.
        Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        service = Robolectric.buildService(AdpocketManagerService.class);
        // The binder is registered before super.onCreate, so a bindService made by
        // AdpocketApp.onCreate gets this service's binder.
        shadowOf(this).setComponentNameAndServiceForBindService(
            new ComponentName(this, AdpocketManagerService.class), service.get().onBind(null));
        super.onCreate();
        // create and startCommand run after the app is created, as Android would deliver them;
        // start id 1 stands for the first start.
        service.create().startCommand(0, 1);
    }
}
