/*
 * Builds the same fourteen-parameter log query as the "/act" request, but against the whole
 * address held in AppPrefs.actUrl instead of a path on the API base. Callers set the device, user
 * and event fields, along with a caller-supplied timestamp t and hash h, and then call getUrl.
 * This class also exposes getters for type, method, direction and iserial, so code that holds the
 * request can read the event description back before or after sending it. Because every value goes
 * through RequestBase.encode, a field that is null simply becomes an empty parameter.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class ActivityLogRequest extends RequestBase {
    
    public ActivityLogRequest() {
        super();
    }

    /**
     * Each field's SerializedName matches the parameter name written by hand in getUrl. Renaming
     * one side alone makes the JSON form and the URL form disagree.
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
     * The timestamp and hash are plain strings set by the caller. This class neither computes nor
     * verifies them.
     */
    @SerializedName("t") String timestamp; 
    @SerializedName("h") String hash;
    
    
    
    /**
     * Four getters (userCd, type, method, direction and iserial) let callers read event fields
     * back. Device fields such as ip and os have setters only.
     */
    public String getUserCd() {
        return userCd;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns the raw, unencoded type value, or null if it was never set.
     */
    public String getType() {
        return type;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getMethod() {
        return method;
    }

    public void setOs(String os) {
        this.os = os;
    }
    
    public String getDirection() {
        return direction;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUserCd(String userCd) {
        this.userCd = userCd;
    }

    /**
     * Returns iserial exactly as stored, without the encoding that getUrl applies.
     */
    public String getIserial() {
        return iserial;
    }

    /**
     * Values are URL-encoded and joined in a fixed order; an unset field is sent empty.
     */
    public String getUrl() {
        // AppPrefs.actUrl must already be a complete endpoint without its own query string,
        // because "?ip=" is appended directly after it.
        return AppPrefs.actUrl + "?ip=" + encode(ip) + "&device_model=" + encode(deviceModel) + "&os=" + encode(os)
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
