/*
 * Asks for a user's withdrawal list by sending an id and a password in the serialized body to a
 * fixed endpoint.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class WithdrawalListRequest extends RequestBase {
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

    
    public WithdrawalListRequest() {
        super();
    }
    
    public String getUrl() {
        // The URL has no query string, so the credentials travel only in the body.
        return AppPrefs.apiBaseUrl + "/api/withdrawal/get_withdrawal_list";
    }
}
