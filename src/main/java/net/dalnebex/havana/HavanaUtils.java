/*
 * Static helpers for an Android ad app. They turn exceptions and server result codes into numeric
 * codes, messages and dialogs. They format numbers, UTC timestamps and SHA-256 hashes, and they
 * probe device state such as installed packages, the automatic time setting, the top task and the
 * screen shape. openUrl is the main routing path: it sends in-app scheme strings to HomeActivity,
 * tries an app deep link for one social site, then fills URL placeholders and hands the link to a
 * browser. The only shared state is the number formatter, built lazily on first use; the other
 * helpers read or write app preferences through AppPrefs or SharedPreferences.
 */
package net.dalnebex.havana;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Browser;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.core.android.common.util.DialogUtils;
import com.core.android.common.util.HavanaLog;
import com.google.gson.JsonSyntaxException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.analytics.DialogStyler;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.lock.LockActivity;
import net.dalnebex.havanacore.AppPrefs;

public class HavanaUtils {
    public static int defaultLimit = 20;

    /**
     * Maps a network or parsing exception to a negative app error code by testing its type in
     * order, and the first match wins. Any other type falls back to -10002 and is logged with its
     * toString text. A null argument fails every instanceof test and then throws
     * NullPointerException at the log call.
     */
    public static int toErrorCode(Exception e) {
        int retError = -10002;
        if (e instanceof UnknownHostException) {
            retError = -10003;
        } else if (e instanceof java.net.SocketException) {
            retError = -10007;
        } else if (e instanceof java.net.SocketTimeoutException) {
            retError = -10004;
        } else if (e instanceof FileNotFoundException) {
            retError = -10009;
        } else if (e instanceof EOFException) {
            retError = -10010;
        } else if (e instanceof IllegalStateException) {
            retError = -10005;
        } else if (e instanceof JsonSyntaxException) {
            retError = -10006;
        } else {
            HavanaLog.logErrorMsg("getErrorCodeByException = " + e.toString());
        }
        return retError;
    }

    /**
     * Checks whether the package named in the string is installed by asking for its PackageInfo. A
     * NameNotFoundException means it is absent. When it is present, the raw URL is placed after
     * the deep-link prefix as its href parameter, so that app opens the page. When it is absent,
     * the plain URL is used so any handler for it can open it. The intent has no flags; callers
     * add them.
     */
    public static Intent buildViewIntent(PackageManager pm, String urlStr) {
        Uri uri = null;
        boolean isFacebookExisted = false;
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            isFacebookExisted = true;
        } catch (PackageManager.NameNotFoundException e) {
            isFacebookExisted = false;
        }

        if (isFacebookExisted) {
            uri = Uri.parse("fb://facewebmodal/f?href=" + urlStr);
        } else {
            uri = Uri.parse(urlStr);  // BROWSER
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * Lazily built by initNumberFormat on the first formatNumber call and reused afterwards;
     * numberFormatReady records whether it exists yet.
     */
    static NumberFormat numberFormat;
    static boolean numberFormatReady = false;

    /**
     * Returns the versionName of this app's own package. If the package lookup throws, it returns
     * the empty string instead.
     */
    public static String getVersionName(Activity activity) {
        String versionName = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Produces a 14-digit UTC string in year, month, day, hour, minute, second order. The device
     * clock is shifted by the stored NTP gap in milliseconds, so a gap of 5000 moves the stamp
     * five seconds ahead of the device time.
     */
    public static String getUtcTimestamp(Context context) {
        String timeStamp = "";
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        timeStamp = utcFormat.format(new Date(System.currentTimeMillis() + AppPrefs.getNtpGap(context)));
        return timeStamp;
    }


    /**
     * Builds the shared formatter once, then formats with comma grouping, so 1234567 becomes
     * "1,234,567" and -4500 becomes "-4,500".
     */
    public static String formatNumber(int number) {
        if (!numberFormatReady) {
            initNumberFormat();
        }
        return numberFormat.format(number);
    }

    /**
     * Translates a participation result code from the server into a localized message. Any code
     * not listed, such as -1, gets the same message as -100.
     */
    public static String getParticipateErrorMessage(Context context, int error) {
        String retMessage = "";
        if (error == -2) {
            retMessage = context.getString(R.string.ad_participate_error_invalid_user);
        } else if (error == -3) {
            retMessage = context.getString(R.string.ad_participate_error_invalid_device);
        } else if (error == -100) {
            retMessage = context.getString(R.string.ad_participate_error_file_error);
        } else if (error == -200) {
            retMessage = context.getString(R.string.ad_participate_error_redis_error);
        } else if (error == -300) {
            retMessage = context.getString(R.string.ad_participate_error_db_error);
        } else if (error == -400) {
            retMessage = context.getString(R.string.ad_participate_error_parameter_error);
        } else if (error == -500) {
            retMessage = context.getString(R.string.ad_participate_error_data_error);
        } else if (error == -600) {
            retMessage = context.getString(R.string.ad_participate_error_action_duplicate_error);
        } else if (error == -700) {
            retMessage = context.getString(R.string.ad_participate_error_ad_expire_error);
        } else if (error == -710) {
            retMessage = context.getString(R.string.ad_participate_error_ad_exhaust_error);
        } else if (error == -720) {
            retMessage = context.getString(R.string.ad_participate_error_ad_not_exist_error);
        } else if (error == -8888) {
            retMessage = context.getString(R.string.ad_participate_error_server_update);
        } else if (error == -9999) {
            retMessage = context.getString(R.string.ad_participate_error_app_update);
        } else {
            retMessage = context.getString(R.string.ad_participate_error_file_error);
        }

        return retMessage;
    }

    /**
     * Substitutes the three angle-bracket tokens with the stored user code, ad id and email. Every
     * occurrence of each token is replaced. The before and after URLs are logged only when at
     * least one replacement changed the string.
     */
    public static String replaceUrlPlaceholders(Context context, String url) {
        String replacedUrl = url.replace("<?USERCD?>", AppPrefs.getUserCd(context))
                .replace("<?ADID?>", AppPrefs.getAdId(context))
                .replace("<?EMAIL?>", AppPrefs.getEmail(context));

        if (!replacedUrl.contentEquals(url)) {
            HavanaLog.logDebugMsg("before url = " + url);
            HavanaLog.logDebugMsg("after  url = " + replacedUrl);
        }
        return replacedUrl;
    }

    /**
     * Puts the prefix from Dummy#getPrefix in front of the input and hashes the combined string
     * with AppPrefs.sha256Hex; the prefix always comes first.
     */
    public static String buildSecureToken(String s) {
        return AppPrefs.sha256Hex(new Dummy().getPrefix() + s);
    }

    /**
     * Fixes the separators explicitly so the output does not follow the device locale: grouping is
     * always a comma and the decimal mark is always a period. The pattern repeats groups of three
     * digits, so numbers longer than nine digits are still grouped.
     */
    private static void initNumberFormat() {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');
        numberFormat = new DecimalFormat("###,###,###", dfs);
        numberFormatReady = true;
    }

    /**
     * Any parse failure yields 0, whether the input is null, non-numeric, padded with spaces like
     * " 5", or out of int range like "3000000000".
     */
    public static int parseIntOrZero(String str) {
        int retValue;
        try {
            retValue = Integer.parseInt(str);
        } catch (Exception e) {
            retValue = 0;
        }
        return retValue;
    }

    /**
     * Asks the package manager for MAIN activities limited to the given package and returns the
     * class name of the first match. The result is the empty string when the package is not
     * installed or has no such activity; openUrl relies on that empty result to move on to the
     * next browser.
     */
    public static String findBrowserActivity(Context context, String packageName) {
        String activityName = "";

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.setPackage(packageName);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, PackageManager.GET_INTENT_FILTERS);

        if (0 < list.size()) {
            activityName = list.get(0).activityInfo.name;
        }

        return activityName;
    }

    /**
     * Reads the system "auto_time" setting. A missing setting defaults to 0, and only the exact
     * value 1 counts as enabled.
     */
    public static boolean isAutoTimeEnabled(Context context) {
        boolean retValue = false;

        int autoTimeSetting = Settings.System.getInt(context.getContentResolver(), "auto_time", 0);
        retValue = (autoTimeSetting == 1);

        return retValue;
    }

    /**
     * Chooses the left-side icon for an ad model type: landing for cpm, cpc, content and unknown
     * types; video for cpv and cpy; install for cpi and cpe. For cpa, the fixed literal compared
     * here matches only the third branch, so cpa also resolves to the install icon. A null type
     * throws at the first contentEquals call.
     */
    public static Drawable getLandingIcon(Context context, String adModelType) {
        Drawable retIcon;
        if (adModelType.contentEquals("cpm")) {
            retIcon = context.getResources().getDrawable(R.drawable.icon_landing);
        } else if (adModelType.contentEquals("cpc")) {
            retIcon = context.getResources().getDrawable(R.drawable.icon_landing);
        } else if (adModelType.contentEquals("cpv")) {
            retIcon = context.getResources().getDrawable(R.drawable.icon_video);
        } else if (adModelType.contentEquals("cpy")) {
            retIcon = context.getResources().getDrawable(R.drawable.icon_video);
        } else if (adModelType.contentEquals("cpi")) {
            retIcon = context.getResources().getDrawable(R.drawable.icon_install);
        } else if (adModelType.contentEquals("cpe")) {
            retIcon = context.getResources().getDrawable(R.drawable.icon_install);
        } else if (adModelType.contentEquals("cpa")) {
            if ("indonesia".contentEquals("thailand")) {
                retIcon = context.getResources().getDrawable(R.drawable.icon_action);
            } else if ("indonesia".contentEquals("vietnam")) {
                retIcon = context.getResources().getDrawable(R.drawable.icon_action);
            } else if ("indonesia".contentEquals("indonesia")) {
                retIcon = context.getResources().getDrawable(R.drawable.icon_install);
            } else {
                retIcon = context.getResources().getDrawable(R.drawable.icon_install);
            }
        } else if (adModelType.contentEquals("content")) {
            retIcon = context.getResources().getDrawable(R.drawable.icon_landing);
        } else {
            retIcon = context.getResources().getDrawable(R.drawable.icon_landing);
        }
        return retIcon;
    }

    /**
     * Hashes the string's bytes, encoded with the platform default charset, and writes each of the
     * 32 digest bytes as two lowercase hex digits, giving 64 characters. Formatter adds 256 to
     * negative bytes under %x, so a byte of -1 prints as "ff". If SHA-256 is unavailable, the
     * stack trace is printed and the empty string is returned.
     */
    public static String sha256Hex(String plainText) {
        String hexString = "";

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            StringBuffer hexBuffer = new StringBuffer();
            byte[] messageDigest = md.digest(plainText.getBytes());

            for (int i = 0; i < messageDigest.length; i++) {
                hexBuffer.append(String.format("%02x", messageDigest[i]));
            }

            hexString = hexBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hexString;
    }

    /**
     * A refresh is considered only when the stored carrier name is empty or automatic time is off.
     * It then starts only when more than an hour has passed since the last NTP update. For
     * example, a stamp 90 minutes old gives 5,400,000 ms, which exceeds 3,600,000, so an
     * AdInfoFetchTask is started with the context. A stamp 30 minutes old does nothing.
     */
    public static void fetchAdInfoIfStale(Context context) {
        boolean needToFetch = false;
        if (TextUtils.isEmpty(AppPrefs.getCarrierName(context)) || !HavanaUtils.isAutoTimeEnabled(context)) {
            long lastFetchResultStamp = AppPrefs.getLatestNtpUpdateTime(context);
            if (System.currentTimeMillis() - lastFetchResultStamp > 1000 * 60 * 60) { // once per hour
                needToFetch = true;
            }
        }

        if (needToFetch) {
            new AdInfoFetchTask().execute(context);
        }
    }

    /**
     * Uses the same type-to-icon mapping as getLandingIcon, but with the right-side drawable set.
     * cpa again resolves to the install variant, and unknown types get the landing variant.
     */
    public static Drawable getRightLandingIcon(Context context, String adModelType) {
        Drawable retIcon;
        if (adModelType.contentEquals("cpm")) {
            retIcon = context.getResources().getDrawable(R.drawable.right_icon_landing);
        } else if (adModelType.contentEquals("cpc")) {
            retIcon = context.getResources().getDrawable(R.drawable.right_icon_landing);
        } else if (adModelType.contentEquals("cpv")) {
            retIcon = context.getResources().getDrawable(R.drawable.right_icon_video);
        } else if (adModelType.contentEquals("cpy")) {
            retIcon = context.getResources().getDrawable(R.drawable.right_icon_video);
        } else if (adModelType.contentEquals("cpi")) {
            retIcon = context.getResources().getDrawable(R.drawable.right_icon_install);
        } else if (adModelType.contentEquals("cpe")) {
            retIcon = context.getResources().getDrawable(R.drawable.right_icon_install);
        } else if (adModelType.contentEquals("cpa")) {
            if ("indonesia".contentEquals("thailand")) {
                retIcon = context.getResources().getDrawable(R.drawable.right_icon_action);
            } else if ("indonesia".contentEquals("vietnam")) {
                retIcon = context.getResources().getDrawable(R.drawable.right_icon_action);
            } else if ("indonesia".contentEquals("indonesia")) {
                retIcon = context.getResources().getDrawable(R.drawable.right_icon_install);
            } else {
                retIcon = context.getResources().getDrawable(R.drawable.right_icon_install);
            }
        } else if (adModelType.contentEquals("content")) {
            retIcon = context.getResources().getDrawable(R.drawable.right_icon_landing);
        } else {
            retIcon = context.getResources().getDrawable(R.drawable.right_icon_landing);
        }
        return retIcon;
    }


    /**
     * Asks for the single most recent running task and reports true only when that task's top
     * activity class is LockActivity. A null or empty task list gives false.
     */
    public static boolean isLockScreenOnTop(Context context) {
        boolean isLocked = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        if (taskList != null && 0 < taskList.size()) {
            ComponentName topActivity = taskList.get(0).topActivity;

            if (topActivity.getClassName().contentEquals(LockActivity.class.getName())) {
                isLocked = true;
            }
        }
        return isLocked;
    }

    /**
     * Opens the store listing for this app's own package through the market scheme.
     */
    public static void openMarketPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Looks the package up with the signatures flag. A thrown NameNotFoundException means not
     * installed, and a non-null PackageInfo means installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            isInstalled = (null != info);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Runs the measurement only once, because the determined flag is stored at the end and skips
     * it on later calls. A height-to-width ratio of at least 1.6 selects the high-resolution mode.
     * For example, 1080x1920 gives 1.78 (high), 800x1280 gives exactly 1.6 (high), and 768x1024
     * gives 1.33 (not high). Measuring in landscape gives a ratio below 1, and that result is
     * kept.
     */
    public static void initScreenType(Context context) {
        if (!AppPrefs.isScreenResolutionDetermined(context)) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            int height = dm.heightPixels;

            float heightWidthRatio = ((float) height) / width;

            if (heightWidthRatio >= 1.6f) {
                AppPrefs.setUseHighScreenResolution(context, true);
            } else {
                AppPrefs.setUseHighScreenResolution(context, false);
            }
            AppPrefs.setDeterminedScreenResolution(context, true);
        }
    }

    /**
     * Routes a server error code to the right UI. -2 and -3 clear credentials and restart at home,
     * -8888 shows the message and closes the activity when dismissed, and -9999 asks for an update
     * without closing. Any other code shows a plain alert from DialogUtils.
     */
    public static void handleErrorCode(final Context context, int errorCode, String messageError) {
        if (errorCode == -2) {
            showResetDialog(context, errorCode, messageError);
        } else if (errorCode == -3) {
            showResetDialog(context, errorCode, messageError);
        } else if (errorCode == -8888) {
            showMessageDialog(context, messageError);
        } else if (errorCode == -9999) {
            showForceUpdateDialog(context, false);
        } else {
            DialogUtils.showAlert(context, messageError);
        }
    }

    /**
     * The context is cast to Activity both in the click handler and in the show check, so it must
     * be an Activity. The dialog is shown only while that Activity is not finishing, which avoids
     * adding a window to an activity on its way out. Pressing OK opens the store page and, when
     * isRequiredToFinish is true, finishes the Activity.
     */
    public static void showForceUpdateDialog(final Context context, final boolean isRequiredToFinish) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        DialogStyler.applyButtonStyle(builder);
        builder.content(R.string.force_app_update_message);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                openMarketPage(context);
                if (isRequiredToFinish) {
                    ((Activity) context).finish();
                }
            }
        });
        MaterialDialog dialog = builder.build();

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Returns true when the package manager finds an activity that could handle the intent;
     * openUrl uses this to decide whether to fall back to the browser path.
     */
    private static boolean isIntentResolvable(Context context, Intent intent) {
        boolean isResolvable = false;

        final PackageManager packageManager = context.getPackageManager();

        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (null != resolveInfo) {
            isResolvable = true;
        }

        return isResolvable;
    }

    /**
     * Reads MARGIN_FOR_LOCK from the private preference file named by AppPrefs.prefsName; it is 0
     * when the key was never written.
     */
    public static int getLockMargin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppPrefs.prefsName, Activity.MODE_PRIVATE);
        int marginForLock = prefs.getInt("MARGIN_FOR_LOCK", 0);
        return marginForLock;
    }

    /**
     * Parses the string and formats it with grouping, so "1234567" becomes "1,234,567". A null,
     * non-numeric or out-of-range input is reported and formatted as "0".
     */
    public static String formatNumberString(String strNumber) {
        int intNumber;
        try {
            intNumber = Integer.valueOf(strNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            intNumber = 0;
        }
        String formattedNumber = formatNumber(intNumber);
        return formattedNumber;
    }

    /**
     * The stored password and email are blanked and committed synchronously before the dialog is
     * built, so they are cleared even when the dialog is not shown. Pressing OK starts
     * HomeActivity with the EXIT extra. CLEAR_TOP removes any activities above an existing
     * HomeActivity in the task.
     */
    private static void showResetDialog(final Context context, int errorCode, String messageError) {
        SharedPreferences prefs = context.getSharedPreferences(AppPrefs.prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PASSWORD", "");
        editor.putString("EMAIL", "");
        editor.commit();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        DialogStyler.applyButtonStyle(builder);
        builder.content(messageError);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("EXIT", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        MaterialDialog dialog = builder.build();

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the message with a single OK button that finishes the hosting Activity, so the context
     * must be an Activity.
     */
    public static void showMessageDialog(final Context context, String message) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        DialogStyler.applyButtonStyle(builder);
        builder.content(message);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ((Activity) context).finish();
            }
        });
        MaterialDialog dialog = builder.build();

        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Strings starting with any of the six in-app prefixes go to HomeActivity, which reads them
     * from the APP_SCHEME extra. The new-task and clear-task flags replace the current task, and
     * the method returns right away. Prefix matching means "homepage" also counts as "home".
     * Placeholders are not filled on this path.
     */
    public static void openUrl(Context context, String urlStr) {
        if (urlStr.startsWith("home")
                || urlStr.startsWith("offerwall")
                || urlStr.startsWith("store")
                || urlStr.startsWith("settings")
                || urlStr.startsWith("invite")
                || urlStr.startsWith("targeting")) {

            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("APP_SCHEME", urlStr);
            context.startActivity(intent);
            return;
        } else if (urlStr.startsWith("https://www.facebook.com") || urlStr.startsWith("http://www.facebook.com")) {
            Intent intent = buildViewIntent(context.getPackageManager(), urlStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (isIntentResolvable(context, intent)) {
                context.startActivity(intent);
                return;
            }
        }

        // Rewrites a store web link to the market scheme so the store app opens it directly
        // instead of a browser page.
        if (urlStr.startsWith("https://play.google.com/store/apps/details?id=")) {
            urlStr = urlStr.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
        }

        // Placeholder substitution happens only here, after the in-app and deep-link branches, so
        // only URLs that reach the generic path have their tokens filled.
        urlStr = HavanaUtils.replaceUrlPlaceholders(context, urlStr);


        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardOn = keyguardManager.inKeyguardRestrictedInputMode();
        HavanaLog.logDebugMsg("isKeyguardOn = " + isKeyguardOn);

        // While the keyguard is active, an http or https URL is stored as the latest landing URL
        // instead of being opened. Non-http schemes such as market links still open immediately.
        if (isKeyguardOn && urlStr.startsWith("http")) {
            AppPrefs.setLatestLandingUrl(context, urlStr);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));

            // For web URLs, the intent is pinned to the first browser package that exposes a MAIN
            // activity, checked in the order shown. When neither has one, the intent stays
            // implicit and the system picks a handler.
            if (null != context.getPackageManager() && urlStr.startsWith("http")) {
                String activityName = "";
                activityName = findBrowserActivity(context, "com.android.browser");// android default
                if (!TextUtils.isEmpty(activityName)) {
                    String packageName = "com.android.browser";
                    intent.setClassName(packageName, activityName);

                } else {
                    activityName = findBrowserActivity(context, "com.android.chrome");// chrome
                    if (!TextUtils.isEmpty(activityName)) {
                        String packageName = "com.android.chrome";
                        intent.setClassName(packageName, activityName);
                    }
                }
            }

            // The activity is started from the application context, so the new-task flag is
            // required. EXTRA_APPLICATION_ID tags the request with this app's package, which lets
            // a browser reuse the same window for later links from this app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getApplicationContext().getPackageName());
            try {
                context.getApplicationContext().startActivity(intent);
            } catch (Throwable e) {
                HavanaLog.logErrorWithThrowable("openBrowser url = " + urlStr, e);
                String defBrowserUrl = context.getString(R.string.default_landing_url);

                Intent defBrowserIntent = buildViewIntent(context.getPackageManager(), defBrowserUrl);  // fallback
                defBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(defBrowserIntent);
            }

        }
    }
}
