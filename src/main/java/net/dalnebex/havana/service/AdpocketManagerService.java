/*
 * Runs as a foreground Android service that turns in-process ad events into server reports and
 * ad-store changes, and passes the results to bound clients. ActionReceiver maps each local
 * broadcast action to a numbered message for eventHandler. Its cases call requestAdClick,
 * requestUndefinedItemClick or requestAdItems and update items through AdItemManager. The response
 * listeners then delete items, show earn notifications or call resetItemStates, which queues
 * message 1 to fetch a fresh item list. Bound clients register AdItemCallback objects through
 * binder, and every broadcast method walks remoteCallbacks. A HandlerThread created in onBind
 * polls the cpe list kept in AppPrefs once a second, sharing that list with handleRequest under
 * the service's monitor.
 */
package net.dalnebex.havana.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.core.android.common.util.HavanaLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdContentResolver;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.aidl.IAdItemService;
import net.dalnebex.havana.aidl.AdItemCallback;
import net.dalnebex.havana.analytics.AppsFlyerEvents;
import net.dalnebex.havana.receiver.AlarmReceiver;
import net.dalnebex.havana.receiver.ScreenReceiver;
import net.dalnebex.havana.ui.login.MainActivity2;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ActionLogRequest;
import net.dalnebex.havanacore.request.ActivityLogRequest;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.request.UserProfileRequest;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.havanacore.response.ResponseAdItemListInfo;

public class AdpocketManagerService extends Service {
    /**
     * Each action string is added to the filter in onCreate and compared in ActionReceiver to pick
     * a message code; installTimeFinishedAction is also read as an extra key in onStartCommand.
     */
    public static String requestAdItemAction = "ACTION_REQUEST_ADITEM";
    public static String impressAdItemAction = "ACTION_REQUEST_IMPRESS_ADITEM";
    public static String skipAdItemAction = "ACTION_REQUEST_SKIP_ADITEM";
    public static String adClickNotificationAction = "ACTION_AD_CLICK_NOTIFICATION";
    public static String cancelAdItemAction = "ACTION_REQUEST_CANCEL_ADITEM";
    public static String videoPlayedNotificationAction = "ACTION_AD_VIDEOPLAYED_NOTIFICATION";
    public static String installNotificationAction = "ACTION_AD_INSTALL_NOTIFICATION";
    public static String installTimeFinishedAction = "ACTION_AD_INSTALL_TIME_FINISHED";
    public static String undefinedItemImpressAction = "ACTION_UNDEFINED_ITEM_IMPRESS_NOTIFICATION";
    public static String undefinedItemSkipAction = "ACTION_UNDEFINED_ITEM_SKIP_NOTIFICATION";
    public static String undefinedItemClickAction = "ACTION_UNDEFINED_ITEM_CLICK_NOTIFICATION";
    /**
     * Holds SystemClock.uptimeMillis() of the last item request. checkAdItems requests only when
     * the gap exceeds 5000 ms, so at uptime 2000 the gap is 2000 - (-10000) = 12000 and the first
     * check passes.
     */
    private long lastRequestTime = -10000; //최초에 광고요청을 즉시하도록
    private ScreenReceiver screenReceiver;
    private ActionReceiver actionReceiver;
    private Gson gson;
    /**
     * Set true in onCreate and false at the end of onDestroy; being static, other code in the same
     * process can read it without a reference to the service.
     */
    public static boolean running = false;
    private AlarmManager alarmManager;
    private PendingIntent cpeAlarmIntent;
    /**
     * Handler on the thread made by startCpeHandler, where cpeCheckRunnable runs; it stays null
     * until onBind runs.
     */
    private Handler cpeHandler;


    /**
     * Holds the clients added by binder.registerCallback; each broadcast method below pairs
     * beginBroadcast with finishBroadcast over this list.
     */
    final RemoteCallbackList<AdItemCallback> remoteCallbacks = new RemoteCallbackList<>();
    /**
     * Returned from onBind. Its notify methods are called by clients over IPC and also directly by
     * the service (requestAdItems, removeItemsAndNotify, notifyItemsChanged). Each one forwards to
     * the matching broadcast method, so any notify reaches every registered callback.
     */
    IAdItemService.AdItemServiceStub binder = new IAdItemService.AdItemServiceStub() {
        @Override
        public void registerCallback(AdItemCallback callback) throws RemoteException {
            // RemoteCallbackList tracks each callback's binder and drops the entry when that
            // client's process dies.
            remoteCallbacks.register(callback);
        }

        @Override
        public void unregisterCallback(AdItemCallback callback) throws RemoteException {
            remoteCallbacks.unregister(callback);
        }

        @Override
        public void notifyReady() throws RemoteException {
            broadcastReady();
        }

        @Override
        public void notifyRequestFailed(int errorCode, String errorMsg) throws RemoteException {
            broadcastRequestFailed(errorCode, errorMsg);
        }

        @Override
        public void notifyUpdate() throws RemoteException {
            broadcastUpdate();
        }

        @Override
        public void notifyNeedUpdate(int errorCode, String errorMsg) throws RemoteException {
            broadcastNeedUpdate(errorCode, errorMsg);
        }

    };
    /**
     * Runs on the cpe thread: it checks the saved cpe list under the service's monitor, then
     * reposts itself one second later while entries remain. handleRequest also posts it when it
     * adds an entry, so polling restarts after the list had emptied.
     */
    Runnable cpeCheckRunnable = new Runnable() {

        @Override
        public void run() {
            HavanaLog.logDebugMsg("cpeCheckRunnable id = " + Thread.currentThread().getId());
            //cpe item 있는지 찾아서 도달한  아이템 삭제.
            ArrayList<String> cpeList;
            // Only the check-and-save step holds the lock; the repost below runs after it is
            // released.
            synchronized (AdpocketManagerService.this) {
                cpeList = checkCpeItems();
            }
            //모든 아이템이 삭제 될경우에는 cpeList 가 0이 되며 handler 스케줄에 등록되지 않음.
            if (cpeList != null && cpeList.size() > 0) {
                cpeHandler.postDelayed(cpeCheckRunnable, 1000);
            }
        }


        // Removes at most one entry per call, and breaking right after cpeList.remove keeps the
        // for-each loop from continuing over a modified list, which would throw
        // ConcurrentModificationException. Remaining entries are checked on the next run a second
        // later. With no change the list comes back as read, still non-empty, so polling
        // continues.
        private ArrayList<String> checkCpeItems() {
            long currentInMillis = Calendar.getInstance().getTimeInMillis();
            ArrayList<String> cpeList = AppPrefs.getCpeList(AdpocketManagerService.this);
            for (String cpeItem : cpeList) {
                // Each entry needs at least four tokens and a numeric second token, or parsing
                // throws out of the run. Example: "pkg.a::1000::S1::50::600" gives package pkg.a,
                // registered at 1000 ms, iserial S1, cost 50 and a 600-second timeout.
                String[] itemInfo = cpeItem.split("::"); // package::registered::iserial::cpe_cost[::timeout_sec]

                String packageName = itemInfo[0];
                long registered = Long.parseLong(itemInfo[1]);
                String iserial = itemInfo[2];
                String cpeCost = itemInfo[3];

                // Defaults to one hour (3600000 ms); a fifth token in seconds replaces it, so
                // "600" gives 600000 ms. If that token is not an integer, such as the text "null"
                // that concatenating a null value yields in handleRequest, the hour default stays.
                int timeoutInMillis = 3600000;
                try {
                    if (itemInfo.length > 4) {
                        String timeoutInSec = itemInfo[4];
                        timeoutInMillis = Integer.parseInt(timeoutInSec) * 1000;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Example: registered 1000 and now 3601001 gives 3600001 > 3600000, so the entry
                // expires, while exactly 3600000 elapsed does not. An expired entry is dropped
                // together with the package's ad items, with no server report and no onUpdate to
                // clients.
                if (currentInMillis - registered > timeoutInMillis) {
                    HavanaLog.logRootInfo("CPE Timeout CPE_EXPIRED_TIME_IN_MS = 3600000, iserial = " + iserial + ", packageName = " + packageName);
                    cpeList.remove(cpeItem);
                    AdItemManager.getInstance(AdpocketManagerService.this).deleteByPackage(packageName);
                    AppPrefs.saveCpeList(AdpocketManagerService.this, cpeList);

                    if (cpeList.size() <= 0 && alarmManager != null) {
                        alarmManager.cancel(cpeAlarmIntent);
                    }
                    break;
                } else {
                    HavanaLog.logDebug("MyTimerTask   " + (currentInMillis - registered) + "   " + packageName);
                    // An entry still in time completes as soon as AppPrefs.isProcessRunning
                    // reports its package's process. The completion is then sent with the stored
                    // cost, the package's items are deleted, and bound clients get onUpdate
                    // through removeItemsAndNotify.
                    if (AppPrefs.isProcessRunning(AdpocketManagerService.this, packageName)) {
                        HavanaLog.logRootInfo("[0] chk : cpe " + iserial);
                        // isRemoveNRequestAdItem is false here, so the response does not call
                        // resetItemStates; because the method is "complete", its finishRequest
                        // also deletes the item by iserial.
                        requestAdClick("cpe", "complete", "main", iserial, cpeCost, false);
                        cpeList.remove(cpeItem);
                        AdItemManager.getInstance(AdpocketManagerService.this).deleteByPackage(packageName);
                        removeItemsAndNotify(packageName, "cpe");
                        AppPrefs.saveCpeList(AdpocketManagerService.this, cpeList);

                        if (cpeList.size() <= 0 && alarmManager != null) {
                            alarmManager.cancel(cpeAlarmIntent);
                        }
                        break;
                    } else {
                        // Neither expired nor running: the entry stays and is checked again on the
                        // next run.
                        continue;
                    }
                }
            }
            return cpeList;
        }
    };

    /**
     * 광고아이템 요청, 클릭/노출/스킵/취소, 설치 및 동영상 재생 완료 이벤트를 처리한다.
     */
    Handler eventHandler = new Handler() {
        // Codes: 1 item check, 2 click, 11 click on an undefined item, 3 package installed, 4
        // video played, 5 install time finished, 6 cancel, 7 skip, 10 impress, 12 and 13 impress
        // and skip of undefined items; any other code is ignored. Runs on the main thread, whether
        // reached through dispatchMessage from ActionReceiver or through a queued message.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    /**
                     * 다음 조건이 모두 만족하면, 신규 광고아이템을 요청한다.
                     * - 5초 이내 요청이력이 없음.
                     * - 미열람 광고아이템이 없음.
                     */
                    checkAdItems();
                    break;
                case 2: // 광고 클릭 이벤트 처리
                case 11:
                    Bundle bundle;
                    if (msg != null && msg.getData() != null) {
                        bundle = msg.getData();

                        // Both codes share the bundle step: 2 goes to handleRequest for
                        // cost-bearing items, and 11 goes to handleClick, which sends only a click
                        // log.
                        if (msg.what == 2) {
                            handleRequest(bundle);
                        } else {
                            handleClick(bundle);
                        }

                    }
                    break;

                case 3: // ACTION_AD_INSTALL_NOTIFICATION 처리
                    // Set once a cpi item of the package is found and removed; it forces a client
                    // update even when no state rows change.
                    boolean installRemoved = false;

                    String packageName = msg.getData().getString("package_name");

                    HavanaLog.logDebugCode(0, "package_name " + packageName);
                    //추가로 cpi 광고 삭제
                    ArrayList<ResponseAdItemInfo> infoList = AdItemManager.getInstance(AdpocketManagerService.this).getAdItemsByPackage(packageName);
                    // Only the first cpi item is handled on its own. It is reported complete when
                    // it has no tracker id (empty or "none") and is then deleted, after which any
                    // other cpi items of the same package are deleted in bulk.
                    if (null != infoList) {
                        for (ResponseAdItemInfo info : infoList) {
                            if (null != info && info.getType().contentEquals("cpi")) {
                                HavanaLog.logErrorTagged("dev2", "info.getType() = " + info.getType());
                                String trackerId = info.getTrackerId();
                                if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
                                    requestAdClick(info.getType(), "complete", "main", info.getIserial(), info.getMainCost(), false);
                                }
                                AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItem(info.getIserial());
                                installRemoved = true;
                                break;
                            }
                        }
                        if (installRemoved) {
                            int cpiCount = AdItemManager.getInstance(AdpocketManagerService.this).deleteByPackageAndType(packageName, "cpi");
                            HavanaLog.logInfo("cpi deleted item count = " + cpiCount);
                        }
                    }

                    // Every remaining item of the package, of any type, moves to
                    // REQUEST_INSTALL_COMPLETED; the return value is the number of rows changed.
                    int updated = AdItemManager.getInstance(AdpocketManagerService.this).updateStateByPackage(packageName, AdContentResolver.AdItemState.REQUEST_INSTALL_COMPLETED);

                    // Example: a package with no stored items gives updated 0 and installRemoved
                    // false, so no onUpdate goes out.
                    if (updated > 0 || installRemoved) {
                        notifyItemsChanged();
                    }
                    break;

                case 4: // ACTION_AD_VIDEOPLAYED_NOTIFICATION 처리
                    // Partner code "3" only reports completion, whatever the tracker id, and keeps
                    // the item. Any other partner reports only when there is no tracker id, but
                    // always deletes the item and the package's items of that type and sends
                    // onUpdate.
                    if (msg != null && msg.getData() != null) {
                        if ("3".equals(msg.getData().getString("partner_cd"))) {
                            requestAdClick(msg.getData().getString("type"), "complete", "main",
                                msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                        } else {
                            String trackerId = msg.getData().getString("tracker_id");
                            if (TextUtils.isEmpty(trackerId) || "none".equals(trackerId)) {
                                requestAdClick(msg.getData().getString("type"), "complete", "main",
                                    msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                            }
                            AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItem(msg.getData().getString("iserial"));
                            removeItemsAndNotify(msg.getData().getString("package_name"), msg.getData().getString("type"));
                        }
                    }
                    break;
                case 5: // ACTION_AD_INSTALL_TIME_FINISHED 처리
                    // Only deletes the item by iserial, with no server report and no client
                    // update; it is reached from ActionReceiver and from onStartCommand.
                    String iserial = msg.getData().getString("iserial");
                    AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItem(iserial);
                    break;
                case 6: // ACTION_REQUEST_CANCEL_ADITEM 처리
                    // Sends a "cancel" report on the main direction; the item stays in the store,
                    // and requestAdClick does not reset states for cancel.
                    if (msg != null && msg.getData() != null) {
                        requestAdClick(msg.getData().getString("type"), "cancel", "main", msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                    }
                    break;
                case 7:// ACTION_REQUEST_SKIP_ADITEM 처리
                    // Skip is reported on the "sub" direction; requestAdClick resets item states
                    // after the response, or at once when no user code is stored.
                    if (msg != null && msg.getData() != null) {
                        requestAdClick(msg.getData().getString("type"), "skip", "sub", msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                    }
                    break;
                case 10: //ACTION_REQUEST_IMPRESS_ADITEM 처리
                    if (msg != null && msg.getData() != null) {
                        // The impress report goes out at most once per iserial. The flag is stored
                        // right after the request is handed to ApiRequester, before any response
                        // arrives, so a later impress for the same iserial is not sent again
                        // whatever the outcome.
                        boolean isApiCalled = AdItemManager.getInstance(AdpocketManagerService.this).isImpressApiCalled(msg.getData().getString("iserial"));
                        HavanaLog.logDebug("isApiCalled = " + isApiCalled);
                        if (!isApiCalled) {
                            requestAdClick(msg.getData().getString("type"), "impress", "main", msg.getData().getString("iserial"), msg.getData().getString("main_cost"), false);
                            AdItemManager.getInstance(AdpocketManagerService.this).setImpressApiCalled(msg.getData().getString("iserial"), "called");
                        }
                    }
                    break;
                case 12://ACTION_UNDEFINED_ITEM_IMPRESS_NOTIFICATION
                    if (msg != null && msg.getData() != null) {
                        // Follows the same once-only rule as code 10, but is logged through
                        // ActionLogRequest with no cost.
                        boolean isApiCalled = AdItemManager.getInstance(AdpocketManagerService.this).isImpressApiCalled(msg.getData().getString("iserial"));
                        HavanaLog.logDebug("isApiCalled = " + isApiCalled);
                        if (!isApiCalled) {
                            requestUndefinedItemClick(msg.getData().getString("type"), "impress", "main", msg.getData().getString("iserial"), "");
                            AdItemManager.getInstance(AdpocketManagerService.this).setImpressApiCalled(msg.getData().getString("iserial"), "called");
                        }
                    }
                    break;
                case 13://ACTION_UNDEFINED_ITEM_SKIP_NOTIFICATION
                    if (msg != null && msg.getData() != null) {
                        // A skip here resets item states once the response arrives, or right away
                        // when no user code is stored.
                        requestUndefinedItemClick(msg.getData().getString("type"), "skip", "sub", msg.getData().getString("iserial"), msg.getData().getString(""));
                    }
                    break;
            }
        }
    };

    /**
     * Returns the milliseconds to wait before the earn notification. Only a "complete" on "main"
     * with one of the listed types reads a per-type preference in seconds, and everything else
     * gets 100 ms. Example: cpc with a preference of 3 gives 3000 ms; a preference of -1 gives
     * -1000, and requestAdClick then shows no notification; "checkapp" gets 100.
     */
    private int getCompleteDelay(String type, String method, String direction) {
        int delay = 100;
        if (method.contentEquals("complete")) {
            if (direction.contentEquals("main")) {
                if (type.contentEquals("content")) {
                    delay = AdPreferences.getNotiDelayContent(this) * 1000;
                } else if (type.contentEquals("cpc")) {
                    delay = AdPreferences.getNotiDelayCpc(this) * 1000;
                } else if (type.contentEquals("cpm")) {
                    delay = AdPreferences.getNotiDelayCpm(this) * 1000;
                } else if (type.contentEquals("cpi")) {
                    delay = AdPreferences.getNotiDelayCpi(this) * 1000;
                } else if (type.contentEquals("cpe")) {
                    delay = AdPreferences.getNotiDelayCpe(this) * 1000;
                } else if (type.contentEquals("cpv")) {
                    delay = AdPreferences.getNotiDelayCpv(this) * 1000;
                } else if (type.contentEquals("cpy")) {
                    delay = AdPreferences.getNotiDelayCpy(this) * 1000;
                } else if (type.contentEquals("cpa")) {
                    delay = AdPreferences.getNotiDelayCpa(this) * 1000;
                }
            }
        }
        return delay;
    }

    /**
     * Default-priority form used by the one-off notifications.
     */
    private NotificationCompat.Builder buildNotification(PendingIntent contentIntent, String message, boolean autoCancel) {
        return this.buildNotification(contentIntent, message, autoCancel, NotificationCompat.PRIORITY_DEFAULT);
    }

    /**
     * Each notification carries the default notification sound and the app's icon, colour and
     * name, and uses the message as both text and ticker.
     */
    private NotificationCompat.Builder buildNotification(PendingIntent contentIntent, String message, boolean autoCancel, int priority) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(autoCancel)
                .setSound(alarmSound)
                .setPriority(priority)
                .setContentIntent(contentIntent);

        return builder;
    }

    /**
     * beginBroadcast must be followed by finishBroadcast, and the list cannot begin a second
     * broadcast before that. A RemoteException from one client, such as a dead process, is logged
     * and the loop goes on to the rest.
     */
    private void broadcastReady() {
        final int N = remoteCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                remoteCallbacks.getBroadcastItem(i).onReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        remoteCallbacks.finishBroadcast();
    }

    /**
     * Uses the same begin/finish pattern, passing the error code and message to each client's
     * onRequestFailed.
     */
    private void broadcastRequestFailed(int errorCode, String errorMsg) {
        final int N = remoteCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                remoteCallbacks.getBroadcastItem(i).onRequestFailed(errorCode, errorMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        remoteCallbacks.finishBroadcast();
    }

    /**
     * Type and iserial must be non-empty, while direction is passed through even when null. The
     * click goes out as an ActionLogRequest with no cost, and its response resets item states.
     */
    private void handleClick(Bundle bundle) {
        String type = bundle.getString("type");
        String iserial = bundle.getString("iserial");
        String direction = bundle.getString("direction");

        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(iserial)) {
            requestUndefinedItemClick(type, "click", direction, iserial, "");
        }
    }

    private void showNotification(String message) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id -0xFFF (-4095) is shared with showCostNotification, so a new message replaces
        // whichever of the two is showing; cancelling first removes the old one before notify
        // posts again.
        int id = -0xFFF;
        mNotificationManager.cancel(id);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, MainActivity2.class);
        // NEW_TASK is needed because a service context has no task of its own to start the
        // activity in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 with no flags, so every call reuses a matching PendingIntent for
        // MainActivity2.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification noti = buildNotification(contentIntent, message, true).build();
        mNotificationManager.notify(id, noti);
    }


    /**
     * Shows only when AdPreferences.isNotification is on, cost parses to a positive integer and
     * method is "complete". The null and empty checks come first, so parseInt never sees null.
     * Example: a cost of "0" shows nothing, while "50" shows the earn text formatted with 50. This
     * runs from the delayed post in requestAdClick's onSuccess.
     */
    private void showCostNotification(String cost, String method) {
        HavanaLog.logErrorMsg("requestAndroidNotification cost = " + cost + ", method = " + method);
        if (AdPreferences.isNotification(this) && cost != null && cost.length() > 0 && Integer.parseInt(cost) > 0) {
            if (method.equals("complete")) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                int id = -0xFFF;
                mNotificationManager.cancel(id);

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClass(this, MainActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

                Notification noti = buildNotification(contentIntent, String.format(getString(R.string.earn_compelete_noti), cost), true).build();
                mNotificationManager.notify(id, noti);
            }
        }
    }

    private void checkInstalledAndRequest(String type, String iserial, String cost, String packageName, Boolean isLockscreen) {
        if (packageName != null) {
            // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so those
            // count as installed here.
            List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

            boolean isFound = false;
            for (ApplicationInfo info : installedApplications) {
                if (info.packageName.equals(packageName)) {
                    isFound = true;
                    break;
                }
            }

            // Installed packages are reported as "complete" and others as "confirm". A null
            // package name sends nothing, but the item is still deleted below, before any
            // response.
            if (isFound) {
                requestAdClick(type, "complete", "main", iserial, cost, isLockscreen);
            } else {
                requestAdClick(type, "confirm", "main", iserial, cost, isLockscreen);
            }
        }
        AdItemManager.getInstance(this).deleteAdItem(iserial);
    }


    /**
     * Builds an ActionLogRequest with device, user and locale fields, a timestamp, and a hash
     * computed from that same timestamp. Without a stored user code nothing is sent, though click
     * and skip still reset states and queue an item check. Otherwise all three listener outcomes
     * end in finishRequest, which resets only for click and skip, so impress changes nothing
     * locally.
     */
    private void requestUndefinedItemClick(String type, String method, String direction, String iserial, String cost) {
        final ActionLogRequest info = new ActionLogRequest();
        info.setIp(AppPrefs.getLocalIpAddress());
        info.setDeviceModel(AppPrefs.getModel());
        info.setOs(AppPrefs.getOsVersion());
        info.setAppVersion(AppPrefs.getVersionName(this));
        info.setUserCd(AppPrefs.getUserCd(this));
        info.setUdid(AppPrefs.getAdCode(this));
        info.setAdid(AppPrefs.getAdId(this));
        info.setLocale(AppPrefs.getLocale(this));
        info.setType(type);
        info.setMethod(method);
        info.setDirection(direction);
        info.setIserial(iserial);

        String apiTimestamp = HavanaUtils.getUtcTimestamp(this);
        String apiAuthToken = HavanaUtils.buildSecureToken(apiTimestamp);
        info.setTimestamp(apiTimestamp);
        info.setHash(apiAuthToken);

        if (info.getUserCd() == null || info.getUserCd().isEmpty()) {
            HavanaLog.logDebugCode(0, "requestUndefinedItemClickNotification errorMsg = user cd is empty, errorCode = -10008");
            HavanaLog.logRootError("requestUndefinedItemClickNotification errorMsg = user cd is empty, errorCode = -10008");

            if (method.equals("click") || method.equals("skip")) {
                resetItemStates();
            }
            return;
        }

        ApiRequester apiRequester = new ApiRequester();
        apiRequester.setListener(new ApiResponseListener() {
            @Override
            public void onSuccess(RequestBase requestInfo, String responseBody) {
                finishRequest();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                HavanaLog.logDebugCode(0, "onRequestInfoFail errorMsg = " + errorMsg + ", errorCode = " + errorCode);
                finishRequest();
            }

            @Override
            public void onSpecialFailure(int errorCode, String errorMsg) {
                HavanaLog.logDebugCode(0, "onNeedUpdate errorMsg = " + errorMsg + ", errorCode = " + errorCode);
                finishRequest();
            }

            private void finishRequest() {
                if (method.equals("click") || method.equals("skip")) {
                    resetItemStates();
                }
            }
        });
        apiRequester.setUrlAndPost(info.getUrl(), false);
        apiRequester.send(info);
    }

    /**
     * The cost argument is not sent; it only feeds the log line and the earn notification.
     * isRemoveNRequestAdItem asks for resetItemStates after the response: handleRequest passes its
     * is_lockscreen value here, and the other callers pass false.
     */
    private void requestAdClick(String type, String method, String direction, String iserial, String cost, boolean isRemoveNRequestAdItem) {
        String userCd = AppPrefs.getUserCd(this);
        final ActivityLogRequest info = new ActivityLogRequest();
        info.setIp(AppPrefs.getLocalIpAddress());
        info.setDeviceModel(AppPrefs.getModel());
        info.setOs(AppPrefs.getOsVersion());
        info.setAppVersion(AppPrefs.getVersionName(this));
        info.setUserCd(userCd);
        info.setUdid(AppPrefs.getAdCode(this));
        info.setAdid(AppPrefs.getAdId(this));
        info.setLocale(AppPrefs.getLocale(this));
        info.setType(type);
        info.setMethod(method);
        info.setDirection(direction);
        info.setIserial(iserial);

        String apiTimestamp = HavanaUtils.getUtcTimestamp(this);
        String apiAuthToken = HavanaUtils.buildSecureToken(apiTimestamp);
        info.setTimestamp(apiTimestamp);
        info.setHash(apiAuthToken);

        HavanaLog.logErrorMsg("action_server:" + type + "/" + direction + "/" + cost + "/" + method);

        // Without a user code no request is made: a "complete" deletes the item locally, a "skip"
        // resets states, and other methods change nothing; isRemoveNRequestAdItem is not looked at
        // on this path.
        if (info.getUserCd() == null || info.getUserCd().isEmpty()) {
            HavanaLog.logDebugCode(0, "requestAdClickNotification errorMsg = user cd is empty, errorCode = -10008");
            HavanaLog.logRootError("requestAdClickNotification errorMsg = user cd is empty, errorCode = -10008");

            if (method.equals("complete")) {
                AdItemManager.getInstance(this).deleteAdItem(iserial);
                return;
            } else if (method.equals("skip")) {
                resetItemStates();
            }
            return;
        }

        ApiRequester apiRequester = new ApiRequester();
        apiRequester.setListener(new ApiResponseListener() {
            @Override
            public void onSuccess(RequestBase requestInfo, String responseBody) {
                // The earn notification is posted on eventHandler after the per-type delay, while
                // finishRequest runs at once, so a completed item is deleted before its
                // notification appears.
                final int delay = getCompleteDelay(type, method, direction);
                if (delay >= 0) {
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCostNotification(cost, method);
                        }
                    }, delay);
                }

                finishRequest();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                HavanaLog.logDebugCode(0, "onRequestInfoFail errorMsg = " + errorMsg + ", errorCode = " + errorCode);

                // A failed completion shows a participation error for cpm, cpc and content, and
                // again for any sub-direction item with a non-zero cost. Example: a cpc sub item
                // with cost "10" matches both tests, and the second notification replaces the
                // first because they share an id.
                if (method.equals("complete")) {
                    if (type.equals("cpm") || type.equals("cpc") || type.equals("content")) {
                        String errorMessage = HavanaUtils.getParticipateErrorMessage(AdpocketManagerService.this, errorCode);
                        showNotification(errorMessage);
                    }
                    if (direction.equals("sub") && !TextUtils.isEmpty(cost) && !cost.equals("0")) {
                        String errorMessage = HavanaUtils.getParticipateErrorMessage(AdpocketManagerService.this, errorCode);
                        showNotification(errorMessage);
                    }
                }

                finishRequest();
            }

            @Override
            public void onSpecialFailure(int errorCode, String errorMsg) {
                HavanaLog.logDebugCode(0, "onNeedUpdate errorMsg = " + errorMsg + ", errorCode = " + errorCode);
                finishRequest();
            }

            // Runs on success and on both failures. A "complete" item is deleted whatever the
            // server said, and skip or the caller's flag resets states and queues a fresh item
            // check.
            public void finishRequest() {
                if (method.equals("complete")) {
                    AdItemManager.getInstance(AdpocketManagerService.this).deleteAdItem(iserial);
                }

                HavanaLog.logDebugSubTagged("dev1", "method[" + method + "], isRemoveNRequestAdItem[" + isRemoveNRequestAdItem + "]");
                if (method.equals("skip") || isRemoveNRequestAdItem) {
                    resetItemStates();
                }
            }
        });
        apiRequester.setUrlAndPost(info.getUrl(), false);
        apiRequester.send(info);

        // Tracked as soon as the request is handed off, regardless of the response; the earlier
        // return means it is tracked only when a user code exists.
        if (method.equals("complete")) {
            AppsFlyerEvents.trackAdComplete(this, userCd, type, iserial);
        }
    }

    /**
     * Uses the same pattern to call onUpdate on every client, after items are deleted or change
     * state.
     */
    private void broadcastUpdate() {
        final int N = remoteCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                remoteCallbacks.getBroadcastItem(i).onUpdate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        remoteCallbacks.finishBroadcast();
    }

    /**
     * Uses the same pattern to call onNeedUpdate, carrying the special-failure code from
     * requestAdItems.
     */
    private void broadcastNeedUpdate(int errorCode, String errorMsg) {
        final int N = remoteCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                remoteCallbacks.getBroadcastItem(i).onNeedUpdate(errorCode, errorMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        remoteCallbacks.finishBroadcast();
    }


    /**
     * All of type, iserial, main_cost and sub_cost must be non-empty, or the click is ignored. Sub
     * items are completed at once with subCost; checkapp uses mainCost in both directions. It
     * holds the service's lock, as the cpe check does, so their cpe list updates do not overwrite
     * each other.
     */
    private synchronized void handleRequest(Bundle bundle) {

        String type = bundle.getString("type");
        String iserial = bundle.getString("iserial");
        String mainCost = bundle.getString("main_cost");
        String subCost = bundle.getString("sub_cost");
        String packageName = bundle.getString("package_name");
        String direction = bundle.getString("direction");
        String waitConversion = bundle.getString("wait_conversion");
        Boolean isLockscreen = bundle.getBoolean("is_lockscreen");
        String trackerId = bundle.getString("tracker_id");

        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(iserial) && !TextUtils.isEmpty(mainCost) && !TextUtils.isEmpty(subCost)) {
            HavanaLog.logErrorMsg("action_server:" + type + "/" + direction + "/" + mainCost + "/" + subCost);

            if (direction.contentEquals("sub")) { //is sub item..
                if (type.equals("checkapp")) {
                    checkInstalledAndRequest(type, iserial, mainCost, packageName, isLockscreen);
                } else {
                    requestAdClick(type, "complete", direction, iserial, subCost, isLockscreen);
                }
            } else if (direction.contentEquals("main")) {
                // On the main direction, cpm, cpc and content complete at once unless a tracker id
                // is set, in which case nothing is sent from here.
                if (type.equals("cpm") || type.equals("cpc") || type.equals("content")) {
                    if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
                        requestAdClick(type, "complete", direction, iserial, mainCost, isLockscreen);
                    }
                } else if (type.equals("cpi")) {
                    //set alarm
                    if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
                        // Without a tracker id, a cpi click schedules a one-shot wake-up alarm to
                        // AlarmReceiver carrying type and iserial. The request code is the current
                        // time cast to int, so alarms set in different milliseconds get separate
                        // PendingIntents and do not replace each other.
                        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
                        alarmIntent.putExtra("type", "cpi");
                        alarmIntent.putExtra("iserial", iserial);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), alarmIntent, 0);

                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // Defaults to 30 minutes (1800000 ms). wait_conversion in seconds replaces
                        // it, so "120" gives 120000 ms, and a non-numeric value keeps the default.
                        int timeToConvert = 30 * 60 * 1000;//30min
                        try {
                            if (waitConversion != null) {
                                timeToConvert = Integer.parseInt(waitConversion) * 1000;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeToConvert, pendingIntent);

                        //set status
                        AdItemManager.getInstance(this).updateStateByIserial(iserial, AdContentResolver.AdItemState.REQUEST_INSTALL);
                    }
                    // The confirm report goes out for every cpi click, with or without a tracker
                    // id.
                    requestAdClick(type, "confirm", "main", iserial, mainCost, isLockscreen);
                } else if (type.equals("cpv") || type.equals("cpy")) {
                    if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
                        // Without a tracker id the video item is marked REQUEST_VIDEO_PLAY; the
                        // confirm below is sent either way.
                        AdItemManager.getInstance(this).updateStateByIserial(iserial, AdContentResolver.AdItemState.REQUEST_VIDEO_PLAY);
                    }
                    requestAdClick(type, "confirm", "main", iserial, mainCost, isLockscreen);
                } else if (type.equals("cpe")) {
                    //set status
                    if (TextUtils.isEmpty(trackerId) || "none".contentEquals(trackerId)) {
                        // Without a tracker id the item is marked REQUEST_EXECUTION. If it is in
                        // the store, its package is written to the cpe list that cpeCheckRunnable
                        // polls.
                        AdItemManager.getInstance(this).updateStateByIserial(iserial, AdContentResolver.AdItemState.REQUEST_EXECUTION);
                        ResponseAdItemInfo info = AdItemManager.getInstance(this).getAdItem(iserial);
                        if (info != null) {
                            //save cpe target
                            ArrayList<String> cpeList = AppPrefs.getCpeList(this);
                            // At most one earlier entry for the same package is dropped, so a new
                            // click restarts that package's timer from the current time; breaking
                            // right after remove keeps the loop off the changed list.
                            for (String item : cpeList) {
                                String[] itemToken = item.split("::");
                                if (itemToken[0].contentEquals(info.getPackageName())) { //packageName
                                    cpeList.remove(item);
                                    break;
                                }
                            }
                            // add item
                            cpeList.add(info.getPackageName() + "::" +
                                Calendar.getInstance().getTimeInMillis() + "::" +
                                info.getIserial() + "::" + //iserial
                                mainCost + "::" + //cpe_cost
                                info.getWaitConversion() //timeout (sec)
                            );

                            AppPrefs.saveCpeList(this, cpeList);

                            // Relies on onBind having created cpeHandler. Each such click posts
                            // another check one second out, alongside any check already scheduled.
                            cpeHandler.postDelayed(cpeCheckRunnable, 1000);
                        }
                    }
                    requestAdClick(type, "confirm", "main", iserial, mainCost, isLockscreen);
                } else if (type.equals("cpa")) {
                    // cpa sends only the confirm report; no state or timer is set here.
                    requestAdClick(type, "confirm", "main", iserial, mainCost, isLockscreen);
                } else if (type.equals("checkapp")) {
                    // Runs the same installed check as on the sub direction, with the main cost.
                    checkInstalledAndRequest(type, iserial, mainCost, packageName, isLockscreen);
                }
            }
        }
    }

    /**
     * Called both from the cpe thread and from eventHandler. It deletes the package's items of
     * that type, then sends onUpdate to every client through binder.
     */
    private void removeItemsAndNotify(String packageName, String type) {
        int typeItemCount = AdItemManager.getInstance(this).deleteByPackageAndType(packageName, type);
        HavanaLog.logErrorMsg(type + " deleted item count = " + typeItemCount);
        try {
            binder.notifyUpdate();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void startCpeHandler() {
        // Creates a new HandlerThread on each call. The callback returns false, so messages fall
        // through to the Handler's own empty handleMessage, and only posted runnables do work. The
        // first cpe check runs one second later and picks up entries saved in AppPrefs earlier.
        HandlerThread handlerThread = new HandlerThread("CpeHandlerThread");
        handlerThread.start();

        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        };
        cpeHandler = new Handler(handlerThread.getLooper(), callback);
        cpeHandler.postDelayed(cpeCheckRunnable, 1000);
    }

    private void startForegroundNotice() {
        // Fixed foreground id 42; the notification has minimum priority and is not auto-cancelled,
        // so it stays while the service is in the foreground.
        int foregroundId = 42;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, MainActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        String message = getString(R.string.notibar_desc);
        Notification noti = buildNotification(contentIntent, message, false, Notification.PRIORITY_MIN).build();
        startForeground(foregroundId, noti);
    }

    /**
     * Example: last request at uptime 10000 and now 13000 gives 3000, which is not over 5000, so
     * nothing happens. At 16000 the gap is 6000, and items are requested only if none are stored
     * as not viewed.
     */
    private void checkAdItems() {
        HavanaLog.logDebugCode(0, "requestAdItemCheck interval = " + (SystemClock.uptimeMillis() - lastRequestTime)
            + ", login = " + AppPrefs.hasCredentials(this)
            + ", needsFillAdItems = " + AdItemManager.getInstance(this).needsFillAdItems());

        if (SystemClock.uptimeMillis() - lastRequestTime > 5000) {
            int notViewedAdItems = AdItemManager.getInstance(this).countNotViewedAdItems();

            if (notViewedAdItems == 0) {
                requestAdItems();
            }
        }
    }

    private void requestAdItems() {
        HavanaUtils.initScreenType(this);
        // Stamped before the user-code check and before sending, so even an attempt that fails or
        // sends nothing holds off the next request for 5 seconds.
        lastRequestTime = SystemClock.uptimeMillis();

        UserProfileRequest info = new UserProfileRequest();
        info.setIp(AppPrefs.getLocalIpAddress());
        info.setDeviceModel(AppPrefs.getModel());
        info.setOs(AppPrefs.getOsVersion());
        info.setAppVersion(AppPrefs.getVersionName(this));
        info.setUserCd(AppPrefs.getUserCd(this));
        info.setUdid(AppPrefs.getAdCode(this));
        info.setAdid(AppPrefs.getAdId(this));
        info.setLocale(AppPrefs.getLocale(this));
        info.setMethod("screen");

        String apiTimestamp = HavanaUtils.getUtcTimestamp(this);
        String apiAuthToken = HavanaUtils.buildSecureToken(apiTimestamp);
        info.setTimestamp(apiTimestamp);
        info.setHash(apiAuthToken);

        info.setCarrier(AppPrefs.getCarrierName(this));
        info.setSex(AppPrefs.getGender(this));
        info.setAge(AppPrefs.getAge(this));
        info.setRegion(AppPrefs.getRegion(this));
        info.setInterest(AppPrefs.getInterest(this));
        info.setMaritalStatus(AppPrefs.getMaritalStatus(this));
        // The lockscreen type follows the high-resolution preference: "full_high" when set,
        // otherwise "full_low".
        info.setLockscreenType(AppPrefs.isUseHighScreenResolution(this) ? "full_high" : "full_low");

        // With no user code, clients get onRequestFailed with -10008 and no request is sent.
        if (info.getUserCd() == null || info.getUserCd().isEmpty()) {
            HavanaLog.logDebugCode(0, "requestGetAdItems errorMsg = user cd is empty, errorCode = -10008");
            HavanaLog.logRootError("requestGetAdItems errorMsg = user cd is empty, errorCode = -10008");
            try {
                binder.notifyRequestFailed(-10008, "user cd is empty");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }

        ApiRequester apiRequester = new ApiRequester();
        apiRequester.setListener(new ApiResponseListener() {
            // On success the items are parsed and stored; onFailure passes the error to
            // onRequestFailed and onSpecialFailure passes it to onNeedUpdate on every client.
            @Override
            public void onSuccess(RequestBase requestInfo, String responseBody) {
                parseAdItems(requestInfo, responseBody);
                HavanaLog.logDebugTagged("dev1", "requestGetAdItems Success");

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                HavanaLog.logDebugTagged("dev1", "requestGetAdItems Fail");
                try {
                    binder.notifyRequestFailed(errorCode, errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSpecialFailure(int errorCode, String errorMsg) {
                try {
                    binder.notifyNeedUpdate(errorCode, errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Only a UserProfileRequest response is parsed, and a Gson error leaves result null,
            // so the posted runnable returns without saving or notifying. new Handler() binds to
            // the looper of the thread running this callback, so the 1 ms post runs later on that
            // same thread.
            private void parseAdItems(Object requestInfo, Object responseBody) {
                ResponseAdItemListInfo result = null;

                if (requestInfo instanceof UserProfileRequest) {
                    try {
                        result = gson.fromJson(responseBody.toString(), ResponseAdItemListInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                final ResponseAdItemListInfo finalResult = result;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult == null) {
                            return;
                        }
                        ArrayList<ResponseAdItemInfo> filteredItems = new ArrayList<>();
                        try {

                            // Keeps items with no package and items whose package is not
                            // installed. Example: one item for an installed package and one with
                            // an empty package name leaves only the second.
                            for (ResponseAdItemInfo item : finalResult.getAdItems()) {
                                // 설치되지 않은 앱의 광고만 남긴다.
                                if (item.getPackageName() == null || item.getPackageName().isEmpty() || !HavanaUtils.isPackageInstalled(AdpocketManagerService.this, item.getPackageName())) {
                                    filteredItems.add(item);
                                }
                                HavanaLog.logErrorTagged("response", "getTitle() = " + item.getTitle());
                                HavanaLog.logErrorTagged("response", "getDescription() = " + item.getDescription());
                                HavanaLog.logWarnTagged("response", "getContent_url() = " + item.getContentUrl());
                                HavanaLog.logWarnTagged("response", "getContent_url_screen() = " + item.getContentUrlScreen());
                                HavanaLog.logWarnTagged("response", "getContent_url_icon() = " + item.getContentUrlIcon());
                            }

                            // onReady reaches clients before saveAdPolicy and saveAdItems below
                            // have run.
                            binder.notifyReady();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // A copy of the response metadata with the filtered list replaces the raw
                        // list, and the policy is saved before the items.
                        ResponseAdItemListInfo newAdItems = new ResponseAdItemListInfo();
                        newAdItems.setResultCode(finalResult.getResultCode());
                        newAdItems.setAdItems(filteredItems);
                        newAdItems.setResultMessage(finalResult.getResultMessage());
                        newAdItems.setServerTime(finalResult.getServerTime());
                        newAdItems.setMaxItemCount(finalResult.getMaxItemCount());
                        newAdItems.setRequestInterval(finalResult.getRequestInterval());
                        newAdItems.setExpireTime(finalResult.getExpireTime());
                        newAdItems.setConfig(finalResult.getConfig());

                        AdItemManager.getInstance(AdpocketManagerService.this).saveAdPolicy(newAdItems);
                        AdItemManager.getInstance(AdpocketManagerService.this).saveAdItems(newAdItems);
                    }
                }, 1); // 1ms 딜레이
            }
        });
        apiRequester.setUrlAndPost(info.getUrl(), false);
        apiRequester.send(info);

        AppsFlyerEvents.trackAdLockImpression(this, AppPrefs.getUserCd(this), AppPrefs.getAdCode(this));
    }

    /**
     * Sends onUpdate to every client; message 3 uses it when rows changed.
     */
    private void notifyItemsChanged() {
        try {
            binder.notifyUpdate();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both deletions finish before message 1 is queued, so checkAdItems counts unviewed items
     * after the reset.
     */
    private void resetItemStates() {
        AdItemManager.getInstance(this).deleteByState(AdContentResolver.AdItemState.NOT_VIEWED);
        // REQUEST_INSTALL_COMPLETED items go too, so items marked by message 3 after an install
        // leave the store on the next reset.
        AdItemManager.getInstance(this).deleteByState(AdContentResolver.AdItemState.REQUEST_INSTALL_COMPLETED);
        eventHandler.sendEmptyMessage(1); //강제이벤트를 통하여 checkAdItems()를 수행한다.
    }

    public AdpocketManagerService() {
    }

    /**
     * Each bind creates a new cpe thread, which checks the list saved in AppPrefs a second later.
     */
    @Override
    public IBinder onBind(Intent intent) {

        startCpeHandler();

        return binder;
    }

    @Override
    public void onCreate() {
        HavanaLog.logDebug("AdpocketManagerService onCreate");
        super.onCreate();
        // Promoted to the foreground before anything else is set up.
        startForegroundNotice();
        running = true;

        gson = new Gson();

        // SCREEN_OFF goes to a receiver registered on the context. The action receiver is
        // registered with LocalBroadcastManager, so only broadcasts sent through it from this
        // process reach ActionReceiver.
        screenReceiver = new ScreenReceiver();
        actionReceiver = new ActionReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter filter = new IntentFilter();
        filter.addAction(videoPlayedNotificationAction);
        filter.addAction(adClickNotificationAction);
        filter.addAction(installNotificationAction);
        filter.addAction(installTimeFinishedAction);
        filter.addAction(cancelAdItemAction);
        filter.addAction(skipAdItemAction);
        filter.addAction(impressAdItemAction);
        filter.addAction(requestAdItemAction);
        filter.addAction(undefinedItemClickAction);
        filter.addAction(undefinedItemImpressAction);
        filter.addAction(undefinedItemSkipAction);

        registerReceiver(screenReceiver, screenFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        HavanaLog.logDebug("AdpocketManagerService onDestroy");

        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);
        if (actionReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        // The CPE thread started at bind ends with the service; the next instance starts its own.
        if (cpeHandler != null)
            cpeHandler.getLooper().quit();

        // A fresh start of the service is requested from inside onDestroy, and only then is
        // running cleared.
        this.startService(new Intent(this, this.getClass()));
        running = false;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HavanaLog.logDebug("AdpocketManagerService onStartCommand");
        // START_STICKY lets the system recreate the service after a kill and call this with a null
        // intent, hence the check.
        if (intent != null) {
            HavanaLog.logDebug("onStartCommand  " + intent.getStringExtra("ACTION_REQUEST_MOVIE_DOWNLOAD"));

            // Here the action name is used as an extra key, not as the intent action. The message
            // carries the iserial AlarmReceiver put in the intent.
            if (intent.getStringExtra(installTimeFinishedAction) != null) {
                Message msg = eventHandler.obtainMessage(5);
                msg.getData().putString("iserial", intent.getStringExtra("iserial"));
                eventHandler.sendMessage(msg);
            }
        }

        return START_STICKY;
    }

    /**
     * Copies the extras each action needs into a Bundle and calls eventHandler.dispatchMessage,
     * which runs handleMessage at once on the receiver's thread instead of queuing it; only the
     * item request is queued with sendEmptyMessage.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HavanaLog.logDebugCode(0, "onReceive action = " + action + "  ");
            if (action.equals(AdpocketManagerService.adClickNotificationAction)) {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                bundle.putString("direction", intent.getStringExtra("direction"));
                bundle.putString("wait_conversion", intent.getStringExtra("wait_conversion"));
                // A missing is_lockscreen counts as true, so the click's response also resets item
                // states and queues a new item check.
                bundle.putBoolean("is_lockscreen", intent.getBooleanExtra("is_lockscreen", true));
                bundle.putString("partner_cd", intent.getStringExtra("partner_cd"));
                bundle.putString("tracker_id", intent.getStringExtra("tracker_id"));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            } else if (action.equals(AdpocketManagerService.undefinedItemClickAction)) {
                Message msg = new Message();
                msg.what = 11;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("direction", intent.getStringExtra("direction"));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            } else if (action.equals(AdpocketManagerService.requestAdItemAction)) {
                // Queued rather than dispatched, so the 5-second check runs after the current
                // receiver returns.
                eventHandler.sendEmptyMessage(1);
            } else if (action.equals(AdpocketManagerService.installNotificationAction)) {
                Message msg = new Message();
                msg.what = 3;
                Bundle bundle = new Bundle();
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            } else if (action.equals(AdpocketManagerService.videoPlayedNotificationAction)) {
                Message msg = new Message();
                msg.what = 4;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                bundle.putString("partner_cd", intent.getStringExtra("partner_cd"));
                bundle.putString("tracker_id", intent.getStringExtra("tracker_id"));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            } else if (action.equals(AdpocketManagerService.installTimeFinishedAction)) {
                Message msg = new Message();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            } else if (action.equals(AdpocketManagerService.cancelAdItemAction)) {
                Message msg = new Message();
                msg.what = 6;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                bundle.putBoolean("send_server", intent.getBooleanExtra("send_server", true));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            } else if (action.equals(AdpocketManagerService.skipAdItemAction)) {
                Message msg = new Message();
                msg.what = 7;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            } else if (action.equals(AdpocketManagerService.undefinedItemSkipAction)) {
                Message msg = new Message();
                msg.what = 13;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            } else if (action.equals(AdpocketManagerService.impressAdItemAction)) {
                Message msg = new Message();
                msg.what = 10;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                bundle.putString("main_cost", intent.getStringExtra("main_cost"));
                bundle.putString("sub_cost", intent.getStringExtra("sub_cost"));
                bundle.putString("package_name", intent.getStringExtra("package_name"));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            } else if (action.equals(AdpocketManagerService.undefinedItemImpressAction)) {//ACTION_UNDEFINED_ITEM_IMPRESS_NOTIFICATION
                Message msg = new Message();
                msg.what = 12;
                Bundle bundle = new Bundle();
                bundle.putString("type", intent.getStringExtra("type"));
                bundle.putString("iserial", intent.getStringExtra("iserial"));
                msg.setData(bundle);
                eventHandler.dispatchMessage(msg);
            }

        }
    }
}
