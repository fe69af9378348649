/*
 * Gathers device, SIM, app, locale and advertising identifiers into one shared DeviceInfo snapshot
 * held by a process-wide singleton. Callers get the collector through getInstance and call collect
 * with a Context to refill the fields. They then read the result through getDeviceInfo, which
 * returns the same live object that later collect calls overwrite. A private shared-preferences
 * file keeps a generated GUID, the instance ID and the GCM and FCM keys across runs. storeGcmKey
 * writes into it and reset wipes it along with the in-memory snapshot. Failures while reading the
 * app version, advertising ID or hash are stored as Throwables on the snapshot instead of being
 * thrown.
 */
package net.dalnebex.havanacore.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;

import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.device.exception.LimitAdTrackingException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfoCollector{
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed collector.
     */
    private static volatile DeviceInfoCollector mInstance;
    /**
     * The single snapshot that collect writes into. Only reset replaces it, so a reference taken
     * earlier through getDeviceInfo keeps pointing at the old object after a reset.
     */
    private DeviceInfo deviceInfo;

    private DeviceInfoCollector(){
        deviceInfo=new DeviceInfo();
    }

    public static DeviceInfoCollector getInstance(){
        // The unsynchronized first check skips locking once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating one.
        if(mInstance==null){
            synchronized (DeviceInfoCollector.class){
                if(mInstance==null){
                    mInstance=new DeviceInfoCollector();
                }
            }
        }
        return mInstance;
    }

    /**
     * From API 17 the setting is read from Settings.Global, and older releases take the
     * Settings.System branch. A missing value defaults to 0 and reads as disabled; only the value
     * 1 counts as enabled.
     */
    private boolean isAutoTimeEnabled(ContentResolver contentResolver) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            return Settings.Global.getInt(contentResolver,Settings.Global.AUTO_TIME,0)==1;
        }else{
            return Settings.System.getInt(contentResolver,Settings.Global.AUTO_TIME,0)==1;
        }
    }
    /**
     * Same API-level split and 0 default as isAutoTimeEnabled, applied to the automatic time zone
     * setting.
     */
    private boolean isAutoTimeZoneEnabled(ContentResolver contentResolver) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            return Settings.Global.getInt(contentResolver,Settings.Global.AUTO_TIME_ZONE,0)==1;
        }else{
            return Settings.System.getInt(contentResolver,Settings.Global.AUTO_TIME_ZONE,0)==1;
        }
    }

    private String getDeviceModel() {
        // Spaces become underscores, so a model reported as "Model A 2" is stored as "Model_A_2".
        return Build.MODEL.replace(" ", "_");
    }

    private String getOsRelease(){
        return Build.VERSION.RELEASE;
    }

    private String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    private String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    private String getBuildSerial(){
        return Build.SERIAL;
    }

    private String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = telephonyManager.getDeviceId();
        // A null device ID is turned into the empty string so the DeviceInfo field never holds
        // null.
        if(deviceid!=null){
            return deviceid;
        }else{
            return "";
        }
    }

    /**
     * Same null-to-empty handling as getDeviceId; getLine1Number below follows the same pattern.
     */
    private String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = telephonyManager.getSubscriberId();
        if(subscriberId!=null){
            return subscriberId;
        }else{
            return "";
        }
    }

    /**
     * The SIM operator string starts with the three-digit country code, so "310260" returns "310".
     * A null or shorter value gives "".
     */
    private String getSimMcc(Context context){
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if(simOperator!=null && simOperator.length()>=3) return simOperator.substring(0, 3);
        return "";
    }

    /**
     * Everything after the first three characters is taken, so "310260" gives "260". Because the
     * test is strictly greater than 3, a value of exactly three characters yields "" here while
     * getSimMcc returns it whole.
     */
    private String getSimMnc(Context context){
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if(simOperator!=null && simOperator.length()>3) return simOperator.substring(3);
        return "";
    }

    private String getLine1Number(Context context){
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = telephonyManager.getLine1Number();
        if(number!=null){
            return number;
        }else{
            return "";
        }
    }

    /**
     * Both version lookups query PackageInfo for the app's own package. NameNotFoundException is
     * passed up for collect to record.
     */
    private String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    private int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /**
     * Returns the persisted random UUID, generating and saving one on first use. The value
     * therefore stays the same across collect calls until reset clears the preferences.
     */
    private String getOrCreateGuid(Context context){
        SharedPreferences preferences=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE);
        String guid=preferences.getString("GUID","");
        // The empty string is the preferences default, so it marks a GUID that has not been stored
        // yet.
        if(guid.equals("")){
            guid= UUID.randomUUID().toString();
            SharedPreferences.Editor editor=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).edit();
            editor.putString("GUID", guid);
            // commit writes synchronously, so the new GUID is on disk before the method returns.
            editor.commit();
        }
        return guid;
    }

    /**
     * Same read-or-create pattern as getOrCreateGuid. The first value comes from the Play services
     * InstanceID and is then cached in preferences instead of being asked for again.
     */
    private String getOrCreateInstanceId(Context context){
        SharedPreferences preferences=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE);
        String id=preferences.getString("INSTANCE_ID","");
        if(id.equals("")){
            id= InstanceID.getInstance(context).getId();
            SharedPreferences.Editor editor=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).edit();
            editor.putString("INSTANCE_ID", id);
            editor.commit();
        }
        return id;
    }

    private String fetchAdId(Context context) throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException, IOException, LimitAdTrackingException{
        // getAdvertisingIdInfo blocks on Google Play services and throws IllegalStateException
        // when called on the main thread, so collect has to run on a background thread.
        AdvertisingIdClient.Info info= AdvertisingIdClient.getAdvertisingIdInfo(context);
        // An opted-out user is reported as LimitAdTrackingException instead of a returned ID. This
        // lets collect tell an opt-out apart from a failure.
        if(info.isLimitAdTrackingEnabled()){
            throw new LimitAdTrackingException("Limit ad tracking enabled");
        }
        return info.getId();
    }

    // SHA-1 hex digest of the trimmed input, followed by "-", its first char, its length and its last char
    private String hashString(Context context,String data) throws NoSuchAlgorithmException {
        String hashedData="";
        // Null, empty or all-whitespace input returns "" without computing a digest. That is why
        // collect gets an empty hash when the ad ID is empty.
        if(data==null){
            return hashedData;
        }
        data=data.trim();
        if(data.equals("")){
            return hashedData;
        }
        MessageDigest md=null;
        try{
            md= MessageDigest.getInstance("SHA-1");
        }catch(NoSuchAlgorithmException e) {
            throw e;
        }
        byte[] sha1hash;
        sha1hash=md.digest(data.getBytes());
        StringBuilder builder=new StringBuilder();
        for(int i=0;i<sha1hash.length;i++){
            // %02x keeps leading zeros, so each of the 20 SHA-1 bytes becomes exactly two hex
            // digits and the digest part is always 40 characters. A byte of -1 prints as "ff".
            builder.append(String.format("%02x", sha1hash[i]));
        }
        builder.append("-");
        // For trimmed input "abc" the suffix is "-a3c": the first char, the length 3 and the last
        // char. A one-character input "x" gives "-x1x".
        builder.append(data.charAt(0));
        builder.append(data.length());
        builder.append(data.charAt(data.length()-1));
        hashedData=builder.toString();
        return hashedData;
    }

    /**
     * hasGcmKey and loadGcmKey read the same GCM_KEY entry, so this is true exactly when
     * loadGcmKey returns non-empty text.
     */
    private boolean hasGcmKey(Context context){
        SharedPreferences preferences=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE);
        String gcmKey=preferences.getString("GCM_KEY","");
        return !(gcmKey.equals(""));
    }

    private String loadGcmKey(Context context){
        SharedPreferences preferences=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE);
        return preferences.getString("GCM_KEY","");
    }

    /**
     * Same relation to loadFcmKey as hasGcmKey has to loadGcmKey, using the FCM_KEY entry.
     */
    private boolean hasFcmKey(Context context){
        SharedPreferences preferences=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE);
        String fcmKey=preferences.getString("FCM_KEY","");
        return !(fcmKey.equals(""));
    }

    private String loadFcmKey(Context context){
        SharedPreferences preferences=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE);
        return preferences.getString("FCM_KEY","");
    }

    /**
     * Uses the configuration's primary locale and lowercases the region, so an en_US locale yields
     * "us". getLanguage gives "en" for the same locale, and a locale without a region gives "".
     */
    private String getCountry(Resources resources){
        Locale locale=resources.getConfiguration().locale;
        return locale.getCountry().toLowerCase();
    }

    private String getLanguage(Resources resources){
        Locale locale=resources.getConfiguration().locale;
        return locale.getLanguage().toLowerCase();
    }

    /**
     * Clears every preferences entry, including the GUID, the instance ID and both push keys, so
     * the next collect creates a fresh GUID. The in-memory snapshot is replaced with a blank
     * DeviceInfo.
     */
    public void reset(Context context){
        SharedPreferences.Editor editor=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        deviceInfo =new DeviceInfo();
    }

    public void storeGcmKey(Context context,String gcmKey){
        // A null key is stored as "" and any other key is trimmed, so whitespace-only input also
        // counts as no key.
        if(gcmKey==null) gcmKey="";
        else gcmKey=gcmKey.trim();
        SharedPreferences.Editor editor=context.getSharedPreferences("CASHUP_GLOBAL_DEVICE", Context.MODE_PRIVATE).edit();
        editor.putString("GCM_KEY", gcmKey);
        editor.commit();
        // As collect does, a key counts only when the stored key is non-empty.
        deviceInfo.setHasGcmKey(!gcmKey.isEmpty());
        deviceInfo.setGcmKey(gcmKey);
    }

    /**
     * Lets collect store telephony values that the manager may return as null.
     */
    private String orEmpty(String value){
        return value != null ? value : "";
    }

    /**
     * Returns the live shared object, not a copy, so its fields change on the next collect.
     */
    public DeviceInfo getDeviceInfo(){
        return deviceInfo;
    }

    /**
     * Reads every value afresh on each call. Only the GUID, the instance ID and the push keys are
     * reused from preferences, so those stay stable while the other values may change between
     * calls.
     */
    public void collect(Context context){
        deviceInfo.setModel(this.getDeviceModel());
        deviceInfo.setRelease(this.getOsRelease());
        deviceInfo.setManufacturer(this.getDeviceManufacturer());
        deviceInfo.setFingerprint(this.getBuildFingerprint());
        deviceInfo.setSerial(this.getBuildSerial());
        deviceInfo.setAndroidId(this.getAndroidId(context));
        deviceInfo.setDeviceId(this.getDeviceId(context));
        deviceInfo.setSubscriberId(this.getSubscriberId(context));
        deviceInfo.setSimMcc(this.getSimMcc(context));
        deviceInfo.setSimMnc(this.getSimMnc(context));
        deviceInfo.setLine1Number(this.getLine1Number(context));
        // If the name lookup succeeds but the version code lookup throws, the catch still blanks
        // the name. Name and code therefore succeed or fail together and share one error.
        try {
            deviceInfo.setAppVersionName(this.getAppVersionName(context));
            // Clearing the error on success drops any error recorded by an earlier collect.
            deviceInfo.setVersionNameError(null);
            // The int version code is stored as text, so 42 becomes "42".
            deviceInfo.setVersionCode(getAppVersionCode(context)+"");
            deviceInfo.setVersionCodeError(null);
        }catch(IllegalStateException e){
            deviceInfo.setAppVersionName("");
            deviceInfo.setVersionNameError(e);
            deviceInfo.setVersionCode("");
            deviceInfo.setVersionCodeError(e);
        }catch (PackageManager.NameNotFoundException e){
            deviceInfo.setAppVersionName("");
            deviceInfo.setVersionNameError(e);
            deviceInfo.setVersionCode("");
            deviceInfo.setVersionCodeError(e);
        }
        deviceInfo.setGuid(this.getOrCreateGuid(context));
        deviceInfo.setInstanceId(this.getOrCreateInstanceId(context));
        // Every exit path sets adIdAttempted to true. A failure leaves the ID empty with
        // limitAdTracking false and keeps the exception. An opt-out leaves the ID empty with
        // limitAdTracking true and no error.
        try {
            deviceInfo.setAdId(this.fetchAdId(context));
            deviceInfo.setLimitAdTracking(false);
            deviceInfo.setAdIdAttempted(true);
            deviceInfo.setAdIdError(null);
        } catch (IOException e) {
            deviceInfo.setAdId("");
            deviceInfo.setLimitAdTracking(false);
            deviceInfo.setAdIdAttempted(true);
            deviceInfo.setAdIdError(e);
        }catch(IllegalStateException e){
            deviceInfo.setAdId("");
            deviceInfo.setLimitAdTracking(false);
            deviceInfo.setAdIdAttempted(true);
            deviceInfo.setAdIdError(e);
        }catch(GooglePlayServicesNotAvailableException e){
            deviceInfo.setAdId("");
            deviceInfo.setLimitAdTracking(false);
            deviceInfo.setAdIdAttempted(true);
            deviceInfo.setAdIdError(e);
        }catch (GooglePlayServicesRepairableException e) {
            deviceInfo.setAdId("");
            deviceInfo.setLimitAdTracking(false);
            deviceInfo.setAdIdAttempted(true);
            deviceInfo.setAdIdError(e);
        }catch (LimitAdTrackingException e) {
            deviceInfo.setAdId("");
            deviceInfo.setLimitAdTracking(true);
            deviceInfo.setAdIdAttempted(true);
            deviceInfo.setAdIdError(null);
        }
        try {
            // The error is cleared before hashing so a stale one from an earlier collect does not
            // survive. This step must follow the ad ID fetch above; an empty ad ID hashes to ""
            // without error.
            deviceInfo.setAdIdHashError(null);
            deviceInfo.setHashedAdId(this.hashString(context, deviceInfo.getAdId()));
        }catch(IllegalStateException e){
            deviceInfo.setAdIdHashError(e);
            deviceInfo.setHashedAdId("");
        }catch (NoSuchAlgorithmException e) {
            deviceInfo.setAdIdHashError(e);
            deviceInfo.setHashedAdId("");
        }
        // Push keys come only from preferences, the GCM key as saved by storeGcmKey. Each has-flag
        // mirrors whether its stored key is non-empty.
        deviceInfo.setHasGcmKey(this.hasGcmKey(context));
        // collect never records an auto-time or auto-time-zone error; it only clears both.
        deviceInfo.setAutoTimeError(null);
        deviceInfo.setGcmKey(this.loadGcmKey(context));
        deviceInfo.setHasFcmKey(this.hasFcmKey(context));
        deviceInfo.setAutoTimeZoneError(null);
        deviceInfo.setFcmKey(this.loadFcmKey(context));
        deviceInfo.setAutoTime(this.isAutoTimeEnabled(context.getContentResolver()));
        deviceInfo.setAutoTimeZone(this.isAutoTimeZoneEnabled(context.getContentResolver()));
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each telephony getter here goes through orEmpty, so a null from the manager is stored as
        // "".
        deviceInfo.setSimSerialNumber(this.orEmpty(telephonyManager.getSimSerialNumber()));
        deviceInfo.setNetworkOperator(this.orEmpty(telephonyManager.getNetworkOperator()));
        deviceInfo.setNetworkOperatorName(this.orEmpty(telephonyManager.getNetworkOperatorName()));
        deviceInfo.setSimOperator(this.orEmpty(telephonyManager.getSimOperator()));
        deviceInfo.setSimCountryIso(this.orEmpty(telephonyManager.getSimCountryIso()));
        deviceInfo.setSdkVersion("" + Build.VERSION.SDK_INT);
        deviceInfo.setMacAddress(AppPrefs.getMacAddress(context));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Stored as width x height in pixels, so 1080 by 1920 becomes "1080x1920". The metrics
        // follow the current display orientation, so the two numbers can swap.
        deviceInfo.setScreenResolution(metrics.widthPixels + "x" + metrics.heightPixels);
        // Stores the JVM default zone ID, such as "Europe/Berlin", and not an offset.
        deviceInfo.setTimeZone(TimeZone.getDefault().getID());
        deviceInfo.setCountry(this.getCountry(context.getResources()));
        deviceInfo.setLanguage(this.getLanguage(context.getResources()));
    }

}
