/*
 * Turns incoming push messages into one system notification whose tap target is picked from the
 * message's url field. onMessageReceived reads the bundle keys and hands them to sendNotification.
 * sendNotification picks a PendingIntent by url prefix, rewrites the text through buildMessage by
 * message type, and posts the notification. A url starting with "bugreport" takes another path: it
 * sends a bug report and posts nothing.
 */
package net.dalnebex.havana.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.NotificationCompat;

import com.core.android.common.util.HavanaLog;
import com.google.android.gms.gcm.GcmListenerService;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.report.BugReporter;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.login.MainActivity2;

/**
 * Push 메시지를 수신하고 처리하기 위한 클래스 
 */

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Opens HomeActivity in a cleared task and passes the whole url, such as "store", as the
     * APP_SCHEME extra; FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0
     * take the new extras.
     */
    private PendingIntent createHomeIntent(String selectedMenu) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("APP_SCHEME", selectedMenu);
        return PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns the server message unchanged unless the type is one of the known kinds, in which
     * case a localized string with the point value replaces it; a null type matches nothing,
     * because equals is called on the literals.
     */
    private String buildMessage(String type, String point, String message, String rejectDesc) {
        if ("recommend".equals(type)) {
            message = String.format(getString(R.string.friend_invite_noti), point);
        }
        else if ("complete_redeem".equals(type)) {
            message = getString(R.string.notify_complete_redeem, point);
        }
        else if ("reject_redeem".equals(type)) {
            // The reason is shown only when it is non-null and non-empty; otherwise the wording
            // without a reason is used.
            if(rejectDesc != null && !"".equals(rejectDesc)) {
                message = getString(R.string.notify_reject_redeem, rejectDesc);
            }
            else {
                message = getString(R.string.notify_reject_redeem_2);
            }
        }
        else if ("add_reward".equals(type)) {
            message = getString(R.string.notify_add_reward, point);
        }
        else if ("deduct_reward".equals(type)) {
            message = getString(R.string.notify_deduct_reward, point);
        }
        else if ("reward".equals(type)) {
            message = getString(R.string.earn_compelete_noti, point);
        }

        return message;
    }

    private void sendNotification(String message, String url, String type, String point, String rejectDesc) {
        PendingIntent contentIntent;

        // url is never null here because onMessageReceived reads it with an empty default; an
        // empty url matches no prefix and falls through to the MainActivity2 branch.
        if(url.startsWith("http")) {
            contentIntent = createBrowserIntent(url);
        }
        else if(url.startsWith("bugreport")) {
            // the host code follows the first '='
            BugReporter bugReporter = new BugReporter();
            String bugReportCode = "";
            String hostCode = "";
            try {
                // With no '=' indexOf returns -1, so the substring starts at 0 and the whole url
                // is used: "bugreport" yields "bugreport", while "bugreport?host=ab" yields "ab".
                hostCode = url.substring(url.indexOf("=")+1);
                bugReportCode = bugReporter.createReportCode(this, hostCode);
                bugReporter.sendReport(this, bugReportCode, hostCode);
            }
            catch (Exception ex) {
                // If createReportCode threw, bugReportCode is still empty when the error is
                // reported.
                bugReporter.reportError(this, bugReportCode, hostCode, ex);
            }
            // Returns before building any notification, so a bug report message shows nothing to
            // the user.
            return;
        }
        else if(url.startsWith("market://")) {
            contentIntent = createMarketIntent(url);
        }
        else if(url.startsWith("home") || url.startsWith("offerwall") || url.startsWith("store") || url.startsWith("settings") || url.startsWith("invite") || url.startsWith("targeting")) {
            contentIntent = createHomeIntent(url);
        }
        else {
            // Any other url opens MainActivity2 with ACTION_MAIN, CATEGORY_LAUNCHER and NEW_TASK,
            // so the tap acts like launching the app from the launcher.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.setClass(this, MainActivity2.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            contentIntent = PendingIntent.getActivity(this, 0 /* Request code */, mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The text is chosen after the tap target, so the message type changes only the wording,
        // never where a tap leads.
        message = buildMessage(type, point, message, rejectDesc);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent)
                ;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id means each new push replaces the notification still showing instead of adding
        // another.
        notificationManager.notify(-4095, builder.build());
    }

    private PendingIntent createMarketIntent(String url) {
        PendingIntent contentIntent;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Flags 0 with request code 0: an equal pending intent that already exists is returned as
        // it is, while intents with a different url in their data count as different.
        contentIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, 0);
        return contentIntent;
    }

    private PendingIntent createBrowserIntent(String url) {
        PendingIntent contentIntent;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // EXTRA_APPLICATION_ID carries this package name, so the browser can reuse one window for
        // links opened from this app.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                getApplicationContext().getPackageName());
        contentIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, 0);
        return contentIntent;
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        // Read with an empty default so sendNotification can call startsWith without a null check;
        // the other fields may be null.
        String url = data.getString("url", "");
        String type = data.getString("type");
        String point = data.getString("point");
        String recommendee = data.getString("recommendee");
        String rejectDesc = data.getString("reject_desc");

        HavanaLog.logDebugTagged(TAG,"From: " + from);
        HavanaLog.logDebugTagged(TAG,"Message: " + message);
        HavanaLog.logDebugTagged(TAG,"url: " + url);
        HavanaLog.logDebugTagged(TAG,"type: " + type);
        HavanaLog.logDebugTagged(TAG,"point: " + point);
        HavanaLog.logDebugTagged(TAG,"recommendee: " + recommendee);
        HavanaLog.logDebugTagged(TAG,"rejectDesc: " + rejectDesc);
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        sendNotification(message, url, type, point, rejectDesc);
    }

    private static final String TAG = "MyGcmListenerService";
}
