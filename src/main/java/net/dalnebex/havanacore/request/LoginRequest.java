/*
 * Holds everything sent with a login: the credentials (id, pwd), device identity (udid, device_id,
 * serial, fingerprint, model, manufacturer), versions, carrier, settings flags (picture, adview,
 * video, push), the "a" extra value and the gcm registration id. Callers fill the fields through
 * setters and send the object to the fixed request_login endpoint, so every value travels in the
 * serialized body under its SerializedName key, not in the URL. Only udid and adid can be read
 * back, which lets the caller reuse the device identifiers the login was made with.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class LoginRequest extends RequestBase {
    
    
    public LoginRequest() {
        super();
    }
    
    /**
     * Most fields are package-visible strings and stay null unless a setter is called.
     */
    @SerializedName("id")
    String id;
    @SerializedName("pwd")
    String pwd;
    @SerializedName("udid")
    String udid;
    @SerializedName("model")
    String model;
    @SerializedName("os_version")
    String osVersion;
    @SerializedName("app_version")
    String appVersion;
    @SerializedName("operator")
    String operator;
    @SerializedName("mcode")
    String mcode;
    @SerializedName("icode")
    String icode;
    @SerializedName("device_id")
    String deviceId;
    @SerializedName("adid")
    String adid;
    @SerializedName("picture")
    String picture;
    /**
     * picture, adview, video and push are sent as strings, so the caller decides their textual
     * form.
     */
    @SerializedName("adview")
    String adview;
    @SerializedName("video")
    String video;
    @SerializedName("push")
    String push;
    
    
    /**
     * versionCode is a primitive int, so it is 0 until setVersionCode is called.
     */
    @SerializedName("versioncode")
    int versionCode;

    /**
     * The Java name extra is serialized under the one-letter key "a". Code that reads the JSON
     * must look for "a".
     */
    @SerializedName("a")
    String extra;

    @SerializedName("manufacturer")
    String manufacturer;

    @SerializedName("fingerprint")
    String fingerprint;

    @SerializedName("serial")
    String serial;

    @SerializedName("gcm_reg_id")
    String gcmRegId;
    
    /**
     * platform_cd starts at 2 for every login and has no setter, so only code in this package can
     * change it.
     */
    @SerializedName("platform_cd") int platformCd = 2;
    
    /**
     * Returns udid exactly as it was set, or null if it was never set.
     */
    public String getUdid() {
        return udid;
    }
    
    
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public void setAdview(String adview) {
        this.adview = adview;
    }
    public String getAdid() {
        return adid;
    }
    
    public void setVideo(String video) {
        this.video = video;
    }
    public void setPush(String push) {
        this.push = push;
    }
    public void setPicture(String picture) {
        this.picture = picture;
    }
    public void setMcode(String mcode) {
        this.mcode = mcode;
    }
    
    /**
     * The endpoint is fixed and takes no parameters.
     */
    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/auth/request_login";
    }
    public void setIcode(String icode) {
        this.icode = icode;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    public void setUdid(String udid) {
        this.udid = udid;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    public void setOperator(String operator) {
        this.operator = operator;
    }
    public void setAdid(String adid) {
        this.adid = adid;
    }
    /**
     * Sets the value that is sent under the key "a".
     */
    public void setExtra(String extra) {
        this.extra = extra;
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

    /**
     * Stored as is and sent under the key gcm_reg_id.
     */
    public void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }

    


    
    
}
