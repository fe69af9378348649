package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

/**
 * Same fields and query layout as ActionLogRequest, but the URL starts from AppPrefs.actUrl
 * instead of apiBaseUrl plus "/act".
 */
public class ActivityLogRequest extends RequestBase {
    
    public ActivityLogRequest() {
        super();
    }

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
    
    @SerializedName("t") String timestamp; 
    @SerializedName("h") String hash;
    
    
    
    /**
     * Only userCd, type, method, direction and iserial can be read back.
     */
    public String getUserCd() {
        return userCd;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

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

    public String getIserial() {
        return iserial;
    }

    /**
     * Values are joined as is in a fixed order, and an unset field appears as the text "null".
     * Callers must pass values already fit for a query string.
     */
    public String getUrl() {
        return AppPrefs.actUrl + "?ip=" + ip + "&device_model=" + deviceModel + "&os=" + os
                + "&app_version=" + appVersion + "&user_cd=" + userCd + "&udid=" + udid 
                + "&adid=" + adid + "&locale=" + locale + "&type=" + type
                + "&method=" + method + "&direction=" + direction + "&iserial=" + iserial
                + "&t=" + timestamp + "&h=" + hash;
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
