/*
 * Asks for the user's own info by sending an id and a password to a fixed endpoint, with both
 * values only in the serialized body.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class MyInfoRequest extends RequestBase {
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
    
    public MyInfoRequest() {
        super();
    }
    
    /**
     * The URL has no query string, so the id and password never appear in it.
     */
    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/info/get_myinfo";
    }
}
