/*
 * Persists app and account values (counts, profile fields, flags, timestamps, attendance data,
 * IDs, locale, a string list) in SharedPreferences, and gathers device and network details such as
 * model, carrier, IMEI, MAC and local IPv4 address. Values are split across two stores: the file
 * named by prefsName, opened with mode 0, and the default shared preferences. A key must be read
 * from the same store it was written to. Every write uses commit(), which blocks until the value
 * is on disk. Static state is limited to the lazily computed adCode cache and cpeLock, which
 * serializes the CPE list helpers.
 */
package net.dalnebex.havanacore;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.core.android.common.util.HavanaLog;

import eu.chainfire.libsuperuser.ProcessManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @desc 어플리케이션 프리퍼런스 유틸리티
 */
public class AppPrefs {
	/**
	 * Public and mutable. Each getSharedPreferences(prefsName, 0) call reads it at call time, so
	 * reassigning it sends every named-file accessor to a different file, and values written under
	 * the old name stay behind in the old file.
	 */
	public static String prefsName = "ADPOCKET";

    private static String cachedValue = null;

    /**
     * getTermUrl and getPrivacyUrl append paths that begin with "/" to this value at call time, so
     * it must not end with a slash, and reassigning it changes both URLs.
     */
    public static String apiBaseUrl = "https://id-api.vendor.example:40404";        	// REST API 도메인

    public static String shopUrl = "https://www.storefront.example/shop/";

    public static String actUrl = "https://id-act.vendor.example:30303/CaulySlideAct";  // Cauly 서비스 행동로그 전달
    public static String impUrl = "https://id-imp.vendor.example:20202/CaulySlideImp";  // Cauly 서비스 노출로그 전달

    /**
     * null means not computed yet. getAdCode fills it on first use and setAdCode overwrites it.
     * The value "-" marks a failed computation and is kept, so getAdCode does not retry until
     * setAdCode replaces it.
     */
    public static String adCode = null;

    /**
     * Only getCpeList and saveCpeList synchronize on this. Direct loadStringList or saveStringList
     * calls with key "CPE" do not take the lock.
     */
    private static Object cpeLock = new Object();

    public static String getWithdrawalCount(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE. The "" default means a missing key reads as an empty
        // string, never null, so callers test with length() or isEmpty().
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("WITHDRAWAL_COUNT", "");
    }

    public static void setWithdrawalCount(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("WITHDRAWAL_COUNT", value);
        // commit() writes synchronously on the calling thread and returns a success flag, which is
        // discarded here. The same pattern is repeated by every setter below.
        ed.commit();
    }

    public static String getTotalEarn(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("TOTAL_EARN", "");
    }

    public static void setTotalEarn(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("TOTAL_EARN", value);
        ed.commit();
    }

    public static String getDokuInputNumber(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("DokuInputNumber", "");
    }

    public static void setDokuInputNumber(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("DokuInputNumber", value);
        ed.commit();
    }

    public static String getLatestLandingUrl(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("LATEST_LANDING_URL", "");
    }

    public static void setLatestLandingUrl(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("LATEST_LANDING_URL", value);
        ed.commit();
    }

    public static String getGender(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("GENDER", "");
    }

    public static void setGender(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("GENDER", value);
        ed.commit();
    }

    public static String getAge(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("AGE", "");
    }

    public static void setAge(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("AGE", value);
        ed.commit();
    }

    public static String getMaritalStatus(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("MARITAL_STATUS", "");
    }

    public static void setMaritalStatus(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("MARITAL_STATUS", value);
        ed.commit();
    }

    public static String getRegion(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("REGION", "");
    }

    public static void setRegion(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("REGION", value);
        ed.commit();
    }

    public static String getInterest(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("INTEREST", "");
    }

    public static void setInterest(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("INTEREST", value);
        ed.commit();
    }

    /**
     * @return 지역(Region) 및 관심사(Interest) 최신 갱신 시간
     */
    public static long getLatestUpdateTimeRegionInterest(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // The default of 0 means the value was never recorded, so any elapsed-time check against
        // the current time sees a very large gap and treats the data as stale.
        return prefs.getLong("LATEST_UPDATE_TIME_REGION_INTEREST", 0);
    }

    /**
     * @param time 지역(Region) 및 관심사(Interest) 최신 갱신 시간
     */
    public static void setLatestUpdateTimeRegionInterest(Context context, long time)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putLong("LATEST_UPDATE_TIME_REGION_INTEREST", time);
        ed.commit();
    }

    /**
     * @desc Notice 읽음 유무값 조회
     */
    public static String getNoticeNew(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("NOTICE_NEW", "");
    }

    /**
     * @desc Notice 읽음 유무값 저장
     */
    public static void setNoticeNew(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("NOTICE_NEW", value);
        ed.commit();
    }

    /**
     * @desc FAQ 읽음 유무값 조회
     */
    public static String getFaqNew(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("FAQ_NEW", "");
    }

    /**
     * @desc FAQ 읽음 유무값 저장
     */
    public static void setFaqNew(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("FAQ_NEW", value);
        ed.commit();
    }

    /**
     * @desc 버전 코드 조회
     */
    public static int getVersionCode(Context context)
    {
        int version = 0;
        try {
            // If getPackageInfo throws NameNotFoundException, the initial 0 is returned.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) { }
        return version;
    }

    /**
     * @desc 버전명 조회
     */
    public static String getVersionName(Context context)
    {
        String versionName = "";
        try {
            // On NameNotFoundException the initial "" is returned instead.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        return versionName;
    }

    /**
     * @desc GCM 등록 ID 조회
     */
    public static String getGcmRegId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("GCM_REG_ID", "");
    }

    /**
     * @desc GCM 등록 ID 저장
     */
    public static void setGcmRegId(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("GCM_REG_ID", value);
        ed.commit();
    }

    /**
     * @desc GCM 등록 오류 이후 첫 실행이면 서버 토큰 전송 여부를 초기화
     */
    public static void resetSentTokenOnFirstExecution(Context context)
    {
        // Uses the default store, not prefsName. The flag defaults to true, so the first call
        // after install, or after app data is cleared, sees true. It then flips the flag to false
        // and resets sentTokenToServer. Every later call finds false and does nothing.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("FIRST_EXECUTION_AFTER_GCM_REGISTER_ERROR", true)) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("FIRST_EXECUTION_AFTER_GCM_REGISTER_ERROR", false);
            ed.commit();
            // Reopens the same default store and commits separately. The flag and the token reset
            // are two writes, so an interruption between them leaves the flag false while
            // sentTokenToServer is unchanged.
            SharedPreferences.Editor sentTokenEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            sentTokenEditor.putBoolean("sentTokenToServer", false);
            sentTokenEditor.commit();
        }
    }

    /**
     * @desc 이메일 조회
     */
    public static String getEmail(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("EMAIL", "");
    }

    /**
     * @desc 계정 정보 존재 유무 조회
     */
    public static boolean hasCredentials(Context context)
    {
        // Both stored strings must be non-empty. Because the getters default to "", an absent
        // EMAIL or PASSWORD key counts as no credentials.
        if(getEmail(context).length() > 0 && getPassword(context).length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @desc 패스워드 조회
     */
    public static String getPassword(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("PASSWORD", "");
    }

    /**
     * @desc IMEI 조회
     */
    public static String getDeviceId(Context context)
    {
        String s = "";
        try {
            // The TelephonyManager call can throw, for example a SecurityException when
            // phone-state permission is missing. The catch swallows it and s stays "".
            s = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getDeviceId() itself may return null, for instance on a device without telephony. That
        // case is normalized to "", so callers of this method never receive null.
        if(s != null) {
            return s;
        } else {
            s = "";
        }
        return s;
    }

    /**
     * @desc 휴대폰 번호 조회
     */
    public static String getPhoneNumber(Context context)
    {
        // Unlike getDeviceId, this has no catch and no null handling. Exceptions propagate, and
        // the result can be null.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    /**
     * @desc 시스템에 등록된 맥어드레스 조회
     */
    public static String getMacAddress(Context context)
    {
        String s = "";
        try {
            // If getConnectionInfo() returns null, the chained call throws a NullPointerException,
            // which is caught, and s stays "". A null MAC string is also mapped to "" below.
            s = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(s != null) {
            return s;
        } else {
            s = "";
        }
        return s;
    }

    /**
     * @desc Android 디바이스 ID 조회
     */
    public static String getAndroidId(Context context)
    {
        // Settings.Secure.getString returns null when the setting is absent, and that null is
        // passed through unchanged, unlike getDeviceId and getMacAddress.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @desc 디바이스 화면 해상도값 결정 여부값 조회
     */
    public static boolean isScreenResolutionDetermined(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // Defaults to false, so until setDeterminedScreenResolution(true) runs, callers see the
        // resolution as undecided.
        return prefs.getBoolean("DETERMINED_SCREEN_RESOLUTION", false);
    }

    /**
     * @desc 디바이스 화면 해상도값 결정 여부값 저장
     */
    public static void setDeterminedScreenResolution(Context context, boolean value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putBoolean("DETERMINED_SCREEN_RESOLUTION", value);
        ed.commit();
    }

    /**
     * @desc 고해상도 화면 이용여부 조회
     */
    public static boolean isUseHighScreenResolution(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // Defaults to true, so high resolution counts as enabled until false is explicitly stored.
        return prefs.getBoolean("USE_HIGH_SCREEN_RESOLUTION", true);
    }

    /**
     * @desc 고해상도 화면 이용여부 저장
     */
    public static void setUseHighScreenResolution(Context context, boolean value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putBoolean("USE_HIGH_SCREEN_RESOLUTION", value);
        ed.commit();
    }

    /**
     * @desc 튜토리얼 열람 여부 저장
     */
    public static void setTutorialViewed(Context context, boolean value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putBoolean("TUTORIAL_VIEWED", value);
        ed.commit();
    }

    /**
     * @desc Facebook 친구 사용 유무 저장
     */
    public static void setFriendsFbUse(Context context, String value)
    {
        // Written to the default store. getFriendsFbUse reads that same store, so the pair stays
        // consistent.
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString("friends_fb_use", value);
        ed.commit();
    }

    /**
     * @desc Facebook 친구 사용 유무 조회
     */
    public static String getFriendsFbUse(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("friends_fb_use", "");
    }

    /**
     * @desc Facebook 메신저 친구 사용 유무 저장
     */
    public static void setFriendsFbmUse(Context context, String value)
    {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString("friends_fbm_use", value);
        ed.commit();
    }

    /**
     * @desc Facebook 메신저 친구 사용 유무 조회
     */
    public static String getFriendsFbmUse(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("friends_fbm_use", "");
    }

    /**
     * @desc PICTURE 값 조회
     */
    public static boolean hasPicture(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads PICTURE from the default store with a false default. No value in the prefsName
        // file is consulted.
        return prefs.getBoolean("PICTURE", false);
    }

    /**
     * @desc 디바이스 모델 이름 조회
     */
    public static String getModel()
    {
        // Spaces become underscores, so a model string "Model X 2" is returned as "Model_X_2".
        // This keeps the value free of spaces when it is embedded elsewhere.
        return Build.MODEL.replace(" ", "_");
    }

    /**
     * @desc OS 버전 조회
     */
    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * @desc 디바이스 제조사 조회
     */
    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    /**
     * @desc 디바이스 시리얼 번호 조회
     */
    public static String getSerial()
    {
        return Build.SERIAL;
    }

    /**
     * @desc 디바이스 펌웨어 지문 코드 조회
     */
    public static String getFingerprint()
    {
        return Build.FINGERPRINT;
    }

    /**
     * @desc ADID 기반 코드 값 조회 (실패 시 "-")
     */
    public static String getAdCode(Context context)
    {
        // Computed once per process. Example with a stored ADID "abcd-1234" (length 9): the result
        // is the 40-char SHA-1 hex of that string, then "-", then 'a', then "9", then '4', giving
        // "<hex>-a94". The char and int operands are appended as text because the left side is
        // already a String.
        if (adCode == null) {
            try {
                String adId = getAdId(context);
                Log.d("ADID", adId);
                // An empty stored ADID, the getAdId default, makes charAt(0) throw
                // StringIndexOutOfBoundsException. The catch logs it and leaves adCode null, so
                // the fallback below applies.
                adCode = sha1Hex(adId) + "-" + adId.charAt(0) + adId.length() + adId.charAt(adId.length()-1);
                Log.d("newSCode", adCode);
            } catch (Throwable tx) { Log.e("adpocket", "adId fail", tx); }
            // A failure is cached as "-" for the rest of the process. Later calls return "-"
            // without rereading ADID, even if one has since been stored.
            if (adCode == null)
                adCode = "-";
        }
        return adCode;
    }

    /**
     * @desc ADID 기반 코드 값 설정
     */
    public static void setAdCode(String adId)
    {
        // Same format as getAdCode but without a catch. An empty adId throws
        // StringIndexOutOfBoundsException, and a null adId throws NullPointerException in sha1Hex,
        // both to the caller. Only the in-memory cache changes; the ADID preference is not
        // written.
        adCode = sha1Hex(adId) + "-" + adId.charAt(0) + adId.length() + adId.charAt(adId.length()-1);
    }

    /**
     * @desc 약관 페이지 URL 조회
     */
    public static String getTermUrl()
    {
        // With the default apiBaseUrl this gives the base followed by "/api/app/term".
        // getPrivacyUrl builds "/api/app/privacy" the same way.
        return apiBaseUrl + "/api/app/term";
    }
    public static String getPrivacyUrl()
    {
        return apiBaseUrl + "/api/app/privacy";
    }

    /**
     * @desc 입력값 SHA-1 해쉬 처리
     */
    public static String sha1Hex(String key)
    {
        String hex = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset. Each digest byte is formatted as two
            // lowercase hex digits, and a negative byte prints as its unsigned value, so -1
            // becomes "ff". SHA-1 yields 20 bytes, which is 40 hex characters.
            byte[] bytes = digest.digest(key.getBytes());
            StringBuilder hexString = new StringBuilder();
            for(byte aByte : bytes) {
                hexString.append(String.format("%02x", aByte));
            }
            hex = hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return hex;
    }

    /**
     * @desc 입력값 SHA-256 해쉬 처리
     */
    public static String sha256Hex(String key)
    {
        String hex = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Same encoding as sha1Hex. The 32-byte SHA-256 digest becomes 64 hex characters.
            byte[] bytes = digest.digest(key.getBytes());
            StringBuilder hexString = new StringBuilder();
            for(byte aByte : bytes) {
                hexString.append(String.format("%02x", aByte));
            }
            hex = hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return hex;
    }

    /**
     * @desc ADID 값 조회
     */
    public static String getAdId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // ADID lives in the prefsName file. An absent value reads as "", which getAdCode turns
        // into the "-" code.
        return prefs.getString("ADID", "");
    }

    /**
     * @desc ADID 값 설정
     */
    public static void setAdId(Context context, String adId)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("ADID", adId);
        ed.commit();
    }

    /**
     * @desc 디바이스 Locale 관련 정보 설정
     * @param language: 언어 코드 값
     */
    public static void setLocale(Context context, String language)
    {
        // 로케일 설정
        Locale locale = new Locale(language);
        // Locale.setDefault changes the JVM-wide default locale, which affects formatting
        // everywhere in the process, not just this context.
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = context.getResources();
        // Applies the new locale to this context's Resources so that later string lookups resolve
        // in the chosen language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        // The code is stored so getLocale can return it later. getLocale only reads the code and
        // does not reapply it to resources.
        ed.putString("LOCALE", language);
        ed.commit();
    }

    /**
     * @desc 저장된 Locale 값 조회
     */
    public static String getLocale(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("LOCALE", "");
    }

    /**
     * @desc 로그인 후 첫 잠금 화면 여부 조회
     */
    public static boolean isFirstLockscreenAfterLogin(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // Defaults to true, so before anything is stored, the next lock screen counts as the first
        // one after login.
        return prefs.getBoolean("FIRST_LOCKSCREEN_AFTER_LOGIN", true);
    }

    /**
     * @desc 로그인 후 첫 잠금 화면 여부 저장
     */
    public static void setFirstLockscreenAfterLogin(Context context, boolean value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putBoolean("FIRST_LOCKSCREEN_AFTER_LOGIN", value);
        ed.commit();
    }

    /**
     * @desc USER_CD 값 조회
     */
    public static String getUserCd(Context context)
    {
        // USER_CD, NAME and JOIN_PATH live in the default store, not in the prefsName file.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("USER_CD", "");
    }

    /**
     * @desc USER_CD 값 저장
     */
    public static void setUserCd(Context context, String value)
    {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString("USER_CD", value);
        ed.commit();
    }

    /**
     * @desc 이름 저장
     */
    public static void setName(Context context, String value)
    {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString("NAME", value);
        ed.commit();
    }

    /**
     * @return 가입 경로
     */
    public static String getJoinPath(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("JOIN_PATH", "");
    }

    /**
     * @param value 가입 경로
     */
    public static void setJoinPath(Context context, String value)
    {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString("JOIN_PATH", value);
        ed.commit();
    }

    /**
     * @desc NTP GAP 조회
     */
    public static long getNtpGap(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // The default of 0 means no stored offset, so adding the gap to the local clock leaves the
        // clock unchanged.
        return prefs.getLong("NTP_GAP", 0);
    }

    /**
     * @desc NTP GAP 저장
     */
    public static void setNtpGap(Context context, long value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putLong("NTP_GAP", value);
        ed.commit();
    }

    /**
     * @desc 최신 NTP 업데이트 시간 조회
     */
    public static long getLatestNtpUpdateTime(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getLong("LATEST_NTP_UPDATE_TIME", 0);
    }

    /**
     * @desc 최신 NTP 업데이트 시간 저장
     */
    public static void setLatestNtpUpdateTime(Context context, long value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putLong("LATEST_NTP_UPDATE_TIME", value);
        ed.commit();
    }

    /**
     * @return 출석체크 가능 기간
     */
    public static int getAttendancePeriod(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // Stored as an int with a default of 0 when unset.
        return prefs.getInt("ATTENDANCE_PERIOD", 0);
    }

    /**
     * @param period 출석체크 가능 기간
     */
    public static void setAttendancePeriod(Context context, int period)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putInt("ATTENDANCE_PERIOD", period);
        ed.commit();
    }

    /**
     * @return 출석일별 부여될 포인트 정보
     */
    public static String getAttendancePoint(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // The point, context, given-points and description values are opaque strings. They are
        // stored and returned verbatim, with no parsing here.
        return prefs.getString("ATTENDANCE_POINT", "");
    }

    /**
     * @param value 출석일별 부여될 포인트
     */
    public static void setAttendancePoint(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("ATTENDANCE_POINT", value);
        ed.commit();
    }

    /**
     * @return 출석일별 문구
     */
    public static String getAttendanceContexts(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("ATTENDANCE_CONTEXTS", "");
    }

    /**
     * @param value 출석일별 문구
     */
    public static void setAttendanceContexts(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("ATTENDANCE_CONTEXTS", value);
        ed.commit();
    }

    /**
     * @return 출석일별 부여된 포인트 정보
     */
    public static String getAttendanceGivedPoints(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("ATTENDANCE_GIVED_POINTS", "");
    }

    /**
     * @param value 출석일별 부여된 포인트 정보
     */
    public static void setAttendanceGivedPoints(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("ATTENDANCE_GIVED_POINTS", value);
        ed.commit();
    }

    /**
     * @return 출석체크 인덱스
     */
    public static int getAttendanceIndex(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getInt("ATTENDANCE_INDEX", 0);
    }

    /**
     * @param period 출석체크 인덱스
     */
    public static void setAttendanceIndex(Context context, int period)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        // Despite the parameter name, this value is stored under ATTENDANCE_INDEX. It is unrelated
        // to ATTENDANCE_PERIOD.
        ed.putInt("ATTENDANCE_INDEX", period);
        ed.commit();
    }

    /**
     * @return 출석일별 하단 설명 문구 정보
     */
    public static String getAttendanceDescription(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString("ATTENDANCE_DESCRIPTION", "");
    }

    /**
     * @param value 출석일별 하단 설명 문구 정보
     */
    public static void setAttendanceDescription(Context context, String value)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefsName, 0).edit();
        ed.putString("ATTENDANCE_DESCRIPTION", value);
        ed.commit();
    }

    /**
     * @return CPE 목록 문자열 리스트
     */
    public static ArrayList<String> getCpeList(Context context)
    {
        // The lock serializes a single read against a single write. A read-modify-write done as
        // getCpeList followed by saveCpeList takes the lock twice, so two such sequences can still
        // overwrite each other.
        synchronized(cpeLock) {
            return loadStringList(context, "CPE");
        }
    }

    /**
     * @param cpeList CPE 목록 문자열 리스트
     */
    public static void saveCpeList(Context context, ArrayList<String> cpeList)
    {
        synchronized(cpeLock) {
            saveStringList(context, "CPE", cpeList);
        }
    }

    /**
     * @param key preference key 값
     *
     * @return preference 에 저장된 문자열 리스트를 반환
     */
    public static ArrayList<String> loadStringList(Context context, String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null default separates an absent key from stored data. The list is kept in the default
        // store as a JSON array string.
        String jsonString = prefs.getString(key, null);

        ArrayList<String> result = new ArrayList<String>();

        if (jsonString != null) {
            try{
                // The JSONArray constructor parses the whole string before the loop runs.
                // Malformed JSON therefore throws here, and an empty list is returned rather than
                // a partial one.
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int i=0; i < jsonArray.length(); i++) {
                    // Non-string elements come back in their string form, so a stored [1,"a"]
                    // loads as ["1","a"].
                    result.add(jsonArray.optString(i));
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * preference 에 문자열 리스트를 저장
     *
     * @param key preference key 값
     * @param list 문자열 리스트
     */
    public static void saveStringList(Context context, String key, ArrayList<String> list)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        JSONArray jsonArray = new JSONArray();

        // A null list throws a NullPointerException here, before anything is written.
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(list.get(i));
        }

        // putString with a null value acts as a removal of the key. Saving an empty list deletes
        // the key, and loadStringList then returns an empty list, so the round trip is preserved.
        if(!list.isEmpty()) {
            editor.putString(key, jsonArray.toString());
        } else {
            editor.putString(key, null);
        }

        editor.commit();
    }

    /**
     * @desc SIM 통신사 명칭 조회
     * @return 통신사 명칭, 미등록 코드는 "Other (코드)", SIM 정보가 없으면 빈 문자열
     */
    public static String getCarrierName(Context context)
    {
        String carrierName = "";

        // getSimOperator returns the SIM's MCC followed by its MNC as a digit string, or an empty
        // value when no SIM information is available. In that case "" is returned.
        String networkOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if(!TextUtils.isEmpty(networkOperator)) {
            // Each code is compared as an exact string. Because carrierName starts empty and
            // exactly one branch appends to it, the result is a single label. An unlisted code
            // such as "12345" yields "Other (12345)".
            if (networkOperator.equals("45005")) {
                carrierName += "SK";
            } else if (networkOperator.equals("45008")) {
                carrierName += "KT";
            } else if (networkOperator.equals("45006")) {
                carrierName += "LG";
            } else if (networkOperator.equals("52000") || networkOperator.equals("52002")) {
                carrierName += "CAT";
            } else if (networkOperator.equals("52001") || networkOperator.equals("52003")) {
                carrierName += "AIS";
            } else if (networkOperator.equals("52004") || networkOperator.equals("52025") || networkOperator.equals("52099")) {
                carrierName += "True";
            } else if (networkOperator.equals("52005") || networkOperator.equals("52018")) {
                carrierName += "DTAC";
            } else if (networkOperator.equals("52015")) {
                carrierName += "TOT";
            } else if (networkOperator.equals("45201") ) {
                carrierName += "MobiFone";
            } else if (networkOperator.equals("45202") ) {
                carrierName += "Vinaphone";
            } else if (networkOperator.equals("45204") ) {
                carrierName += "Viettel Mobile";
            } else if (networkOperator.equals("45205") ) {
                carrierName += "Vietnamobile";
            } else if (networkOperator.equals("45207") ) {
                carrierName += "Gmobile";
            } else if (networkOperator.equals("51010") ) {
                carrierName += "Telkomsel";
            } else if (networkOperator.equals("51011") ) {
                carrierName += "XL";
            } else if (networkOperator.equals("51001") ) {
                carrierName += "Indosat";
            } else if (networkOperator.equals("51089") ) {
                carrierName += "3";
            } else if (networkOperator.equals("51009") ) {
                carrierName += "Smartfren";
            } else if (networkOperator.equals("51008") ) {
                carrierName += "Axis";
            } else if (networkOperator.equals("51007") ) {
                carrierName += "TelkomFlexi";
            } else if (networkOperator.equals("51099") ) {
                carrierName += "Esia";
            } else {
                carrierName += "Other (" + networkOperator + ")";
            }
        }

        return carrierName;
    }

    /**
     * Returns true on the first process whose name exactly equals the given string. Partial names
     * do not match.
     */
    public static boolean isProcessRunning(Context context, String process)
    {
        boolean isRunning = false;

        // Lollipop 이상에서는 ProcessManager 로 프로세스 목록을 조회
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long start = System.currentTimeMillis();
            for(ProcessManager.Process theProcess: ProcessManager.getRunningProcesses()) {
                // contentEquals with a String argument gives the same result as equals, matching
                // only identical character sequences.
                if(theProcess.name.contentEquals(process)) {
                    isRunning = true;
                    break;
                }
            }
            HavanaLog.logDebugMsg("isRunningProcess elapsed time = " + (System.currentTimeMillis() - start));
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for(ActivityManager.RunningAppProcessInfo service: manager.getRunningAppProcesses()) {
                if(service.processName.equals(process)) {
                    isRunning = true;
                    break;
                }
            }
        }

        return isRunning;
    }

    public static String getLocalIpAddress()
    {
        // Returns "" if no non-loopback IPv4 address is found, or if enumerating the interfaces
        // throws SocketException.
        String tempIpAddress = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enIpAddr = intf.getInetAddresses(); enIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        // The first qualifying address is taken from whatever interface it is on.
                        // The continue skips the eth check for that address.
                        if(tempIpAddress.equals("")) {
                            tempIpAddress = inetAddress.getHostAddress();
                            continue;
                        }
                        if(intf.getName().startsWith("eth")) {
                            tempIpAddress = inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch(SocketException ex) {
            ex.printStackTrace();
        }
        return tempIpAddress;
    }
}
