/*
 * Application entry that sets up logging, API access, stored preferences, device info collection
 * and the image loader, then starts and binds the ad service. Once bound it registers a callback
 * with the service; the service's four events are each posted to the main looper and passed to
 * whatever AdItemLoadListener is set at that moment. Static fields carry the ad list's mode and a
 * few flags shared across screens, while the ad list itself and the pager adapter live on the
 * application instance.
 */
package net.dalnebex.havana;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;

import com.core.android.common.util.HavanaLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import net.dalnebex.havana.aidl.AdItemCallback;
import net.dalnebex.havana.aidl.IAdItemService;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.device.DeviceInfoCollector;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

/**
 * Starts the app's shared parts, keeps the ad service running and bound, and hands the service's
 * ad list events to the lock screen's listener on the main thread.
 */
public class AdpocketApp extends Application {

    /**
     * Receives the service's events on the main thread: onReady maps to onAdItemsLoaded,
     * onRequestFailed to onLoadFailed, onUpdate to onAdItemsChanged and onNeedUpdate to
     * onNoAdItems.
     */
    public interface AdItemLoadListener {
        void onNoAdItems(int responseCode, String message);

        void onAdItemsChanged();

        void onLoadFailed(int responseCode, String message);

        void onAdItemsLoaded();
    }

    /**
     * 1 = items shown, 2 = retrying, 3 = empty, 4 = error.
     */
    private static int adItemMode = 0;
    private static boolean skipReportEnabled = true;
    private static int lockscreenState = 0;
    private static int authState = 0;

    private List<ResponseAdItemInfo> adItems;
    private AdItemLoadListener adItemLoadListener;
    private PagerAdapter contentsPagerAdapter;
    private IAdItemService adItemService;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread the
     * service calls from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The service calls back in the middle of its own step (onReady comes before the ads are
     * saved), so each event is passed on from the main queue once that step is over.
     */
    private final AdItemCallback adItemCallback = new AdItemCallback.Stub() {
        @Override
        public void onReady() throws RemoteException {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the runnable runs, not when the event arrived, so
                    // a listener set or cleared in between is the one that counts.
                    if (adItemLoadListener != null) {
                        adItemLoadListener.onAdItemsLoaded();
                    }
                }
            });
        }

        @Override
        public void onRequestFailed(final int errorCode, final String errorMsg) throws RemoteException {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adItemLoadListener != null) {
                        adItemLoadListener.onLoadFailed(errorCode, errorMsg);
                    }
                }
            });
        }

        @Override
        public void onUpdate() throws RemoteException {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adItemLoadListener != null) {
                        adItemLoadListener.onAdItemsChanged();
                    }
                }
            });
        }

        @Override
        public void onNeedUpdate(final int errorCode, final String errorMsg) throws RemoteException {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adItemLoadListener != null) {
                        adItemLoadListener.onNoAdItems(errorCode, errorMsg);
                    }
                }
            });
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns null when the binder carries no local IAdItemService, and then
            // no callback is registered.
            adItemService = IAdItemService.AdItemServiceStub.asInterface(service);
            if (adItemService != null) {
                try {
                    adItemService.registerCallback(adItemCallback);
                } catch (RemoteException e) {
                    HavanaLog.logErrorWithThrowable("registerCallback", e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; nothing is unregistered here.
            adItemService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        final Context context = getApplicationContext();

        // Logging is configured first so that the later steps can already write to the log file.
        HavanaLog.configureLog4J(context);
        ApiRequester.setContext(context);
        UserPrefs.getInstance().load(context);
        ServerPrefs.getInstance().load(context);
        AppPrefs.resetSentTokenOnFirstExecution(context);

        // Collecting reads the advertising id, which must not happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfoCollector.getInstance().collect(context);
            }
        }, "DeviceInfoCollector").start();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The image loader must be initialised before any screen asks it to display an image;
        // every display caches in memory and on disk unless a call passes its own options.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build());

        Intent serviceIntent = new Intent(context, AdpocketManagerService.class);
        // Starting the service before binding keeps it running after the binding ends;
        // BIND_AUTO_CREATE alone would tie its life to the connection.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The list is held by reference, so changes a caller makes to the list it passed in show up
     * here.
     */
    public List<ResponseAdItemInfo> getAdItems() {
        return adItems;
    }

    public void setAdItems(List<ResponseAdItemInfo> adItems) {
        this.adItems = adItems;
    }

    public void setAdItemLoadListener(AdItemLoadListener listener) {
        adItemLoadListener = listener;
    }

    public void setContentsPagerAdapter(PagerAdapter adapter) {
        contentsPagerAdapter = adapter;
    }

    public static int getAdItemMode() {
        return adItemMode;
    }

    public static void setAdItemMode(int mode) {
        adItemMode = mode;
    }

    /**
     * True only in mode 1 (items shown); the starting value 0 and modes 2 to 4 all count as
     * unavailable.
     */
    public static boolean isAdItemAvailable() {
        return adItemMode == 1;
    }

    /**
     * The lock screen's participate action follows the ad list's mode: 2 (retrying) opens the
     * default landing page and asks for ads again, 3 (empty) opens the lock screen landing page,
     * 4 (error) does nothing, and otherwise the shown ad decides.
     */
    public static int getLockscreenAdType() {
        // Returns the same value as getAdItemMode.
        return adItemMode;
    }

    public static boolean isSkipReportEnabled() {
        return skipReportEnabled;
    }

    public static void setLockscreenState(int state) {
        lockscreenState = state;
    }

    public static void setAuthState(int state) {
        authState = state;
    }
}
