/*
 * Asks for the completed withdrawal list by sending an id and a password in the serialized body.
 * The path is the withdrawal list path with "/complete" added.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class WithdrawalCompleteRequest extends RequestBase {
    @SerializedName("id")
    String id;
    @SerializedName("pwd")
    String pwd;

    public void setId(String id) {
        this.id = id;
    }
    
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    
    public WithdrawalCompleteRequest() {
        super();
    }
    
    public String getUrl() {
        // This path matches the one in WithdrawalListRequest plus "/complete", so a change to the
        // list path needs to be made in both places.
        return AppPrefs.apiBaseUrl + "/api/withdrawal/get_withdrawal_list/complete";
    }
}
