/*
 * Asks for the user's target info with only a timestamp t and a hash h, both sent in the
 * serialized body to a fixed endpoint.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class UserTargetInfoRequest extends RequestBase {
    @SerializedName("h")
    String hash;
    @SerializedName("t")
    String timestamp;
    
    /**
     * Returns the timestamp as set, or null before setTimestamp is called.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    
    public UserTargetInfoRequest() {
        super();
    }

    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/etc/get_user_target_info";
    }
    
    @Override
    public String toString() {
        // Prints only h and t, under their short key names. A null value prints as the word null.
        return "RequestGetUserTargetInfo [h=" + hash
                + ", t=" + timestamp + "]";
    }
}
