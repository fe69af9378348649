/*
 * Builds a profile query under AppPrefs.impUrl that carries device, user and demographic values:
 * carrier, sex, age, region, interest and marital status. Callers set the fields, including a
 * caller-supplied timestamp t and hash h, and then call getUrl, which encodes each value with
 * RequestBase.encode. The lockscreen_type parameter is added only when method equals "screen".
 * That makes method a required field: getUrl calls equals on it, so a null method throws a
 * NullPointerException.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class UserProfileRequest extends RequestBase {
    
    public UserProfileRequest() {
        super();
    }

    /**
     * Each SerializedName matches the parameter name written by hand in getUrl, so renaming one
     * side breaks that agreement.
     */
    @SerializedName("ip") String ip;
    @SerializedName("device_model") String deviceModel;
    @SerializedName("os") String os;
    @SerializedName("app_version") String appVersion;
    @SerializedName("user_cd") String userCd;
    
    @SerializedName("udid") String udid;
    @SerializedName("adid") String adid;
    @SerializedName("locale") String locale;
    
    @SerializedName("method") String method;
    @SerializedName("t") String timestamp; 
    @SerializedName("h") String hash;
    
    /**
     * The demographic values are strings, so age is sent as text, not as a number.
     */
    @SerializedName("carrier") String carrier;
    @SerializedName("sex") String sex;
    @SerializedName("age") String age;
    @SerializedName("region") String region;
    @SerializedName("interest") String interest;
    @SerializedName("marital_status") String maritalStatus;
    
    /**
     * This field is read into the URL only in the "screen" case of getUrl.
     */
    @SerializedName("lockscreen_type") String lockscreenType;
    
    
    /**
     * userCd, method and lockscreenType are the only fields that can be read back.
     */
    public String getUserCd() {
        return userCd;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns the raw method string. getUrl compares it case-sensitively with "screen".
     */
    public String getMethod() {
        return method;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    
    
    /**
     * Returns the stored value even when method is not "screen" and the value is not sent.
     */
    public String getLockscreenType() {
        return lockscreenType;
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
     * Every value is URL-encoded; an unset one is sent empty. Example: carrier "AB C" becomes
     * "AB+C".
     */
    public String getUrl() {
        // The seventeen base parameters are always present, in this fixed order, even when they
        // are empty.
        String url = AppPrefs.impUrl + "?ip=" + encode(ip) + "&device_model=" + encode(deviceModel) + "&os=" + encode(os)
                + "&app_version=" + encode(appVersion) + "&user_cd=" + encode(userCd) + "&udid=" + encode(udid) 
                + "&adid=" + encode(adid) + "&locale=" + encode(locale) 
                + "&method=" + encode(method) 
                + "&t=" + encode(timestamp) + "&h=" + encode(hash) 
                + "&carrier=" + encode(carrier) + "&sex=" + encode(sex) 
                + "&age=" + encode(age) + "&region=" + encode(region)
                + "&interest=" + encode(interest) + "&marital_status=" + encode(maritalStatus) 
                ;
        // The builder exists so the optional parameter can be appended after the fixed part.
        StringBuilder builder = new StringBuilder(url);
        // The comparison is exact. "Screen" or "screen " does not add the lockscreen parameter,
        // and a null method throws here.
        if (getMethod().equals("screen")) {
            // When method is "screen" and lockscreenType is unset, "&lockscreen_type=" is still
            // appended, with an empty value.
            builder.append("&lockscreen_type=" + encode(lockscreenType));
        }
        
        return builder.toString();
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

    public void setMethod(String method) {
        this.method = method;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    
    
    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }


    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setLockscreenType(String lockscreenType) {
        this.lockscreenType = lockscreenType;
    }
    


    
}
