/*
 * Carries a password change: the account id, the old password, the new password and its
 * confirmation, plus device and action codes, a timestamp t and a hash h. getUrl returns a fixed
 * endpoint with no query string, so these values travel only in the serialized form of the object,
 * under their SerializedName keys. Callers set each field and read back only the timestamp.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class ChangePasswordRequest extends RequestBase {
    
    public ChangePasswordRequest() {
        super();
    }
    
    /**
     * The remaining fields are package-visible, while t and h below are private. All of them can
     * be written through setters, and only the timestamp can be read back.
     */
    @SerializedName("id") String id;
    @SerializedName("old_pwd") String oldPwd;
    @SerializedName("new_pwd") String newPwd;
    @SerializedName("confirm") String confirm;
    @SerializedName("udid") String udid;
    @SerializedName("ad_cd") String adCd;
    @SerializedName("action_type_cd") String actionTypeCd;
    
    @SerializedName("t") private String timestamp;
    @SerializedName("h") private String hash;
    
    
    /**
     * getTimestamp returns the timestamp exactly as set, or null if it was never set.
     */
    public String getTimestamp() {
        return timestamp;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }
    
    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
    
    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }
    
    public void setUdid(String udid) {
        this.udid = udid;
    }
    
    public String getUrl() {
        // A fixed path. Nothing from the fields is added to the URL.
        return AppPrefs.apiBaseUrl + "/api/pwd/request_change";
    }

    public void setAdCd(String adCd) {
        this.adCd = adCd;
    }

    public void setActionTypeCd(String actionTypeCd) {
        this.actionTypeCd = actionTypeCd;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    


    
}
