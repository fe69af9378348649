package net.dalnebex.havanacore.device;

import java.lang.reflect.Field;

/**
 * Holds the values gathered by DeviceInfoCollector.collect. The setters are protected, so only
 * this package and subclasses fill it. String fields start as "", Throwable fields start as null
 * and booleans start as false.
 */
public class DeviceInfo{
    private String model="";
    public String getModel() {
        return model;
    }
    protected void setModel(String model) {
        this.model = model;
    }

    private String release="";
    public String getRelease() {
        return release;
    }
    protected void setRelease(String release) {
        this.release = release;
    }

    private String manufacturer="";
    public String getManufacturer() {
        return manufacturer;
    }
    protected void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    private String fingerprint="";
    public String getFingerprint() {
        return fingerprint;
    }
    protected void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * Build.SERIAL. The auto-time setting itself is kept in autoTime.
     */
    private String serial="";
    /**
     * @return the serial
     */
    public String getSerial() {
        return serial;
    }
    /**
     * @param serial the serial to set
     */
    protected void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * The Settings.Secure ANDROID_ID. The auto-time-zone setting itself is kept in autoTimeZone.
     */
    private String androidId="";
    /**
     * @return the androidId
     */
    public String getAndroidId() {
        return androidId;
    }
    /**
     * @param androidId the androidId to set
     */
    protected void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    private String deviceId="";
    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }
    /**
     * @param deviceId the deviceId to set
     */
    protected void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private String subscriberId="";
    /**
     * @return the subscriberId
     */
    public String getSubscriberId() {
        return subscriberId;
    }
    /**
     * @param subscriberId the subscriberId to set
     */
    protected void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    private String simMcc="";
    /**
     * @return the simMcc
     */
    public String getSimMcc() {
        return simMcc;
    }
    /**
     * @param simMcc the simMcc to set
     */
    protected void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    private String simMnc="";
    /**
     * @return the simMnc
     */
    public String getSimMnc() {
        return simMnc;
    }
    /**
     * @param simMnc the simMnc to set
     */
    protected void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    private String line1Number="";
    /**
     * @return the line1Number
     */
    public String getLine1Number() {
        return line1Number;
    }
    /**
     * @param line1Number the line1Number to set
     */
    protected void setLine1Number(String line1Number) {
        this.line1Number = line1Number;
    }

    private String appVersionName="";
    /**
     * @return the appVersionName
     */
    public String getAppVersionName() {
        return appVersionName;
    }
    /**
     * @param appVersionName the appVersionName to set
     */
    protected void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * This error field has no getter, so it is only visible through toString. The same applies to
     * versionCodeError, adIdHashError, autoTimeError and autoTimeZoneError.
     */
    private Throwable versionNameError=null;
    /**
     * @param versionNameError the versionNameError to set
     */
    protected void setVersionNameError(Throwable versionNameError) {
        this.versionNameError = versionNameError;
    }

    private String versionCode="";
    /**
     * @return the versionCode
     */
    public String getVersionCode() {
        return versionCode;
    }
    /**
     * @param versionCode the versionCode to set
     */
    protected void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    private Throwable versionCodeError=null;
    /**
     * @param versionCodeError the versionCodeError to set
     */
    protected void setVersionCodeError(Throwable versionCodeError) {
        this.versionCodeError = versionCodeError;
    }

    private String guid="";
    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }
    /**
     * @param guid the guid to set
     */
    protected void setGuid(String guid) {
        this.guid = guid;
    }

    private String instanceId="";
    /**
     * @return the instanceId
     */
    public String getInstanceId() {
        return instanceId;
    }
    /**
     * @param instanceId the instanceId to set
     */
    protected void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * Every collect call sets this to true, whether the ad id was fetched, refused or failed.
     */
    private boolean adIdAttempted=false;
    /**
     * @return the adIdAttempted
     */
    public boolean isAdIdAttempted() {
        return adIdAttempted;
    }
    /**
     * @param adIdAttempted the adIdAttempted to set
     */
    protected void setAdIdAttempted(boolean adIdAttempted) {
        this.adIdAttempted = adIdAttempted;
    }

    /**
     * True only when the ad id was refused because the user limits ad tracking. In that case adId
     * is "" and adIdError is null. Unlike the other setters, this one is public.
     */
    private boolean limitAdTracking=false;
    /**
     * @return the limitAdTracking
     */
    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }
    /**
     * @param limitAdTracking the limitAdTracking to set
     */
    public void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }

    private String adId="";
    /**
     * @return the adId
     */
    public String getAdId() {
        return adId;
    }
    /**
     * @param adId the adId to set
     */
    protected void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Null both on success and on a limit-ad-tracking refusal. Check isLimitAdTracking to tell the
     * two apart.
     */
    private Throwable adIdError=null;
    /**
     * @return the adIdError
     */
    public Throwable getAdIdError() {
        return adIdError;
    }
    /**
     * @param adIdError the adIdError to set
     */
    protected void setAdIdError(Throwable adIdError) {
        this.adIdError = adIdError;
    }

    /**
     * Holds 40 hex chars of the SHA-1 of the trimmed adId, then "-", the first char, the length
     * and the last char. For example "abc" gives "<40 hex>-a3c". It is "" when adId is empty or
     * hashing failed.
     */
    private String hashedAdId="";
    /**
     * @return the hashedAdId
     */
    public String getHashedAdId() {
        return hashedAdId;
    }
    /**
     * @param hashedAdId the hashedAdId to set
     */
    protected void setHashedAdId(String hashedAdId) {
        this.hashedAdId = hashedAdId;
    }

    private Throwable adIdHashError=null;
    /**
     * @param adIdHashError the adIdHashError to set
     */
    protected void setAdIdHashError(Throwable adIdHashError) {
        this.adIdHashError = adIdHashError;
    }

    private String gcmKey="";
    /**
     * @return the gcmKey
     */
    public String getGcmKey() {
        return gcmKey;
    }
    /**
     * @param gcmKey the gcmKey to set
     */
    protected void setGcmKey(String gcmKey) {
        this.gcmKey = gcmKey;
    }

    /**
     * storeGcmKey and collect set this only when the stored key is non-empty.
     */
    private boolean hasGcmKey=false;
    /**
     * @param hasGcmKey the hasGcmKey to set
     */
    protected void setHasGcmKey(boolean hasGcmKey) {
        this.hasGcmKey = hasGcmKey;
    }

    private Throwable autoTimeError=null;
    /**
     * @param autoTimeError the autoTimeError to set
     */
    protected void setAutoTimeError(Throwable autoTimeError) {
        this.autoTimeError = autoTimeError;
    }

    private String fcmKey="";
    public String getFcmKey() {
        return fcmKey;
    }
    protected void setFcmKey(String fcmKey) {
        this.fcmKey = fcmKey;
    }

    private boolean hasFcmKey=false;
    protected void setHasFcmKey(boolean hasFcmKey) {
        this.hasFcmKey = hasFcmKey;
    }

    private Throwable autoTimeZoneError=null;
    /**
     * @param autoTimeZoneError the autoTimeZoneError to set
     */
    protected void setAutoTimeZoneError(Throwable autoTimeZoneError) {
        this.autoTimeZoneError = autoTimeZoneError;
    }

    private boolean autoTime=false;
    /**
     * @return the autoTime
     */
    public boolean isAutoTime() {
        return autoTime;
    }
    /**
     * @param autoTime the autoTime to set
     */
    protected void setAutoTime(boolean autoTime) {
        this.autoTime = autoTime;
    }

    private boolean autoTimeZone=false;
    /**
     * @return the autoTimeZone
     */
    public boolean isAutoTimeZone() {
        return autoTimeZone;
    }
    /**
     * @param autoTimeZone the autoTimeZone to set
     */
    protected void setAutoTimeZone(boolean autoTimeZone) {
        this.autoTimeZone = autoTimeZone;
    }

    private String country="";
    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }
    /**
     * @param country the country to set
     */
    protected void setCountry(String country) {
        this.country = country;
    }

    private String language="";
    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }
    /**
     * @param language the language to set
     */
    protected void setLanguage(String language) {
        this.language = language;
    }

    private String simSerialNumber="";
    public String getSimSerialNumber() {
        return simSerialNumber;
    }
    protected void setSimSerialNumber(String simSerialNumber) {
        this.simSerialNumber = simSerialNumber;
    }
    private String networkOperator="";
    public String getNetworkOperator() {
        return networkOperator;
    }
    protected void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }
    private String networkOperatorName="";
    public String getNetworkOperatorName() {
        return networkOperatorName;
    }
    protected void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }
    private String simOperator="";
    public String getSimOperator() {
        return simOperator;
    }
    protected void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }
    private String simCountryIso="";
    public String getSimCountryIso() {
        return simCountryIso;
    }
    protected void setSimCountryIso(String simCountryIso) {
        this.simCountryIso = simCountryIso;
    }
    private String sdkVersion="";
    public String getSdkVersion() {
        return sdkVersion;
    }
    protected void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    private String macAddress="";
    public String getMacAddress() {
        return macAddress;
    }
    protected void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    private String screenResolution="";
    public String getScreenResolution() {
        return screenResolution;
    }
    protected void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }
    private String timeZone="";
    public String getTimeZone() {
        return timeZone;
    }
    protected void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
    /**
     * Builds a JSON-like text of all declared fields, with every value wrapped in quotes, booleans
     * and nulls included.
     */
    @Override
    public String toString(){
        StringBuilder builder=new StringBuilder();
        // getClass() is the runtime class, so for a subclass only the subclass's own declared
        // fields are listed.
        Field[] fields=this.getClass().getDeclaredFields();
        Object value;
        builder.append("{");
        for(int i=0;i<fields.length;i++){
            // Fields named "$change" or "serialVersionUID" are left out of the output.
            if(!fields[i].getName().equals("$change") && !fields[i].getName().equals("serialVersionUID")){
                if(i>0){
                    builder.append(",");
                }
                try {
                    builder.append("\"");
                    builder.append(fields[i].getName());
                    builder.append("\":\"");
                    // Reading private fields works here because the reflective call is made from
                    // inside DeviceInfo. A field that throws IllegalAccessException is dropped
                    // without any log.
                    value=fields[i].get(this);
                    // A null value is written as the text null inside the quotes.
                    builder.append(value);
                    builder.append("\"");
                } catch (IllegalAccessException e) {
                    //ignore
                }
            }
        }
        builder.append("}");
        return builder.toString();
    }
}
