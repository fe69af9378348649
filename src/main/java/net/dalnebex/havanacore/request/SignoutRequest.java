/*
 * Carries a sign-out: the account id, password, udid, action and ad codes, a free-text detail, a
 * timestamp t and a hash h. getUrl returns a fixed endpoint, so these values go only in the
 * serialized body. Only the timestamp can be read back.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class SignoutRequest extends RequestBase {
    
    @SerializedName("id") String id;
    @SerializedName("pwd") String pwd;
    @SerializedName("udid") String udid;
    @SerializedName("ad_cd") String adCd;
    @SerializedName("action_type_cd") String actionTypeCd;
    
    /**
     * These three fields are private, unlike the package-visible ones above. All of them are still
     * written through setters.
     */
    @SerializedName("t") private String timestamp;
    @SerializedName("h") private String hash;
    @SerializedName("detail") private String detail;
    
    
    
    public String getTimestamp() {
        return timestamp;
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
    
    
    
    public void setAdCd(String adCd) {
        this.adCd = adCd;
    }
    
    
    
    public void setActionTypeCd(String actionTypeCd) {
        this.actionTypeCd = actionTypeCd;
    }

    /**
     * A fixed path with no parameters.
     */
    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/auth/request_signout";
    }
    
    /**
     * detail is sent under the key "detail" exactly as given.
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    


    
}
