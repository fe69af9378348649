/*
 * Gathers one event's device, user and event values and turns them into a request URL under the
 * "/act" path of AppPrefs.apiBaseUrl, with every value in the query string. Callers fill the
 * fields through setters, including the timestamp t and hash h that they supply, and then call
 * getUrl. Each value passes through RequestBase.encode, so a field that was never set is sent as
 * an empty parameter. The SerializedName keys match the query parameter names, so the object has
 * the same keys if Gson serializes it.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class ActionLogRequest extends RequestBase {
    
    public ActionLogRequest() {
        super();
    }
    
    /**
     * Each key below is used twice: once as the Gson name of the field and once, typed by hand, as
     * the query parameter name in getUrl. A rename must change both.
     */
    @SerializedName("ip") String ip;
    @SerializedName("device_model") String deviceModel;
    @SerializedName("os") String os;
    @SerializedName("app_version") String appVersion;
    @SerializedName("user_cd") String userCd;
    
    @SerializedName("udid") String udid;
    @SerializedName("adid") String adid;
    @SerializedName("locale") String locale;
    @SerializedName("type") String type;
    @SerializedName("method") String method;
    @SerializedName("direction") String direction;
    @SerializedName("iserial") String iserial;
    
    /**
     * t and h are never computed or checked here. They are sent exactly as set, after encoding, as
     * the last two parameters.
     */
    @SerializedName("t") String timestamp; 
    @SerializedName("h") String hash;
    
    
    /**
     * userCd is the only field that can be read back. The other fields have setters only.
     */
    public String getUserCd() {
        return userCd;
    }
    
    public void setIp(String ip) {
        this.ip = ip;
    }
    
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
    
    
    public void setOs(String os) {
        this.os = os;
    }
    
    
    
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUserCd(String userCd) {
        this.userCd = userCd;
    }

    /**
     * The parameters always appear in the same fixed order and all fourteen are always present.
     * For example, locale "en US" with os unset gives "...&os=&...&locale=en+US&...".
     */
    public String getUrl() {
        // The path is appended to AppPrefs.apiBaseUrl directly, so that base must not end in a
        // slash, or the URL gets a double slash.
        return AppPrefs.apiBaseUrl + "/act" + "?ip=" + encode(ip) + "&device_model=" + encode(deviceModel) + "&os=" + encode(os)
                + "&app_version=" + encode(appVersion) + "&user_cd=" + encode(userCd) + "&udid=" + encode(udid) 
                + "&adid=" + encode(adid) + "&locale=" + encode(locale) + "&type=" + encode(type)
                + "&method=" + encode(method) + "&direction=" + encode(direction) + "&iserial=" + encode(iserial)
                + "&t=" + encode(timestamp) + "&h=" + encode(hash);
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setIserial(String iserial) {
        this.iserial = iserial;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    
}
