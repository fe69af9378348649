/*
 * Login request with code 1003 whose non-null fields become the signed JSON body that ApiClient
 * sends. Callers fill credential, profile, device, telephony, app, advertising and push fields
 * through setters. Any field left unset is null and so is omitted from both the body and the
 * signature string. The nonce doubles as the base URL: setBaseUrl stores it in a serialized field
 * and getBaseUrl returns it, which is how ApiClient hands it to the task.
 */
package net.dalnebex.havanacore.api.request.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.api.request.ApiRequest;

@SuppressWarnings("unused")
public class LoginRequest extends ApiRequest {

    /**
     * The password travels as "pw" in the body and, with every other set field, in the string that
     * ApiClient hashes.
     */
    @SerializedName("id")
    private String userId;
    @SerializedName("pw")
    private String password;
    @SerializedName("name")
    private String name;
    @SerializedName("join_path")
    private String joinPath;
    @SerializedName("country")
    private String country;
    @SerializedName("language")
    private String language;
    @SerializedName("device_model")
    private String deviceModel;
    /**
     * The platform code is a String here like every other field, which lets ApiClient read each
     * value with getAsString.
     */
    @SerializedName("platform_cd")
    private String platformCode;
    @SerializedName("os_version")
    private String osVersion;

    /**
     * Hardware identifiers supplied by the caller; this class stores them as given, with no
     * checks.
     */
    @SerializedName("manufacturer")
    private String manufacturer;
    @SerializedName("fingerprint")
    private String fingerprint;
    @SerializedName("serial")
    private String serial;
    @SerializedName("android_id")
    private String androidId;
    /**
     * Subscriber and carrier codes are held as text, so a leading zero in a code such as "05"
     * survives serialization and signing.
     */
    @SerializedName("imei")
    private String imei;
    @SerializedName("msisdn")
    private String msisdn;
    @SerializedName("imsi")
    private String imsi;
    @SerializedName("mcc")
    private String mcc;
    @SerializedName("mnc")
    private String mnc;
    /**
     * The version code is held as text like the version name, so it is signed exactly as the
     * caller formats it.
     */
    @SerializedName("app_version_code")
    private String appVersionCode;
    @SerializedName("app_version_name")
    private String appVersionName;
    @SerializedName("guid")
    private String guid;

    @SerializedName("instance_id")
    private String instanceId;

    /**
     * The limit-tracking flag is a String, not a boolean, so whatever text the caller passes, e.g.
     * "true" or "1", is sent and signed verbatim.
     */
    @SerializedName("use_limit_ad_id_tracking")
    private String useLimitAdIdTracking;
    @SerializedName("adid")
    private String adid;

    /**
     * token and jws are set through their own setters, while nonce is set only through the
     * overridden setBaseUrl.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("nonce")
    private String nonce;
    @SerializedName("jws")
    private String jws;

    /**
     * Push keys: fcm_key and gcm_key are separate fields, and either may be left null to omit it.
     */
    @SerializedName("udid")
    private String udid;
    @SerializedName("fcm_key")
    private String fcmKey;
    @SerializedName("gcm_key")
    private String gcmKey;

    /**
     * The SIM and network operator fields below are declared next to their setters. Their
     * placement does not change the signature, because ApiClient sorts the keys before signing.
     */
    @SerializedName("sim_serial_number")
    private String simSerialNumber;

    public void setSimSerialNumber(String simSerialNumber) {
        this.simSerialNumber = simSerialNumber;
    }

    @SerializedName("network_operator")
    private String networkOperator;

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    @SerializedName("network_operator_name")
    private String networkOperatorName;

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    @SerializedName("sim_operator")
    private String simOperator;

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    @SerializedName("sim_country_iso")
    private String simCountryIso;

    public void setSimCountryIso(String simCountryIso) {
        this.simCountryIso = simCountryIso;
    }

    @SerializedName("sdk_version")
    private String sdkVersion;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @SerializedName("mac_address")
    private String macAddress;

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @SerializedName("screen_resolution")
    private String screenResolution;

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    @SerializedName("time_zone")
    private String timeZone;

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Only userId and password have getters; the other fields cannot be read back from outside.
     */
    public String getUserId() {
        return userId;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setGcmKey(String gcmKey) {
        this.gcmKey = gcmKey;
    }

    public void setFcmKey(String fcmKey) {
        this.fcmKey = fcmKey;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setJws(String jws) {
        this.jws = jws;
    }

    /**
     * Overrides the base setter so the value lands in the serialized nonce field; the inherited
     * transient baseUrl stays at its empty default.
     */
    @Override
    public void setBaseUrl(String nonce) {
        this.nonce = nonce;
    }

    /**
     * ApiClient passes this value to the task's setNonce, so a login sent before setBaseUrl passes
     * null.
     */
    @Override
    public String getBaseUrl() {
        return nonce;
    }

    /**
     * ApiClient sends this as the task type text "1003".
     */
    @Override
    public int getCode() {
        return 1003;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getPassword() {
        return password;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Endpoint path, fixed for this class and independent of the nonce held behind getBaseUrl.
     */
    public String getPath() {
        return "/v2/auth/login";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJoinPath(String joinPath) {
        this.joinPath = joinPath;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setUseLimitAdIdTracking(String useLimitAdIdTracking) {
        this.useLimitAdIdTracking = useLimitAdIdTracking;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

}
