/*
 * Sends an attendance check with an id, a password, a timestamp t and a hash h to a fixed
 * promotion endpoint. The class relies on the implicit constructor, which still runs RequestBase
 * to stamp createdAt.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class CheckAttendanceRequest extends RequestBase {
    @SerializedName("h")private String hash;
    @SerializedName("t")private String timestamp;
    @SerializedName("id")private String id;
    @SerializedName("pwd")private String pwd;


    /**
     * Only the timestamp is readable. The hash, id and password are write-only from outside.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    
    
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    
    
    
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        // The URL carries no parameters, so all four values go only in the serialized object.
        return AppPrefs.apiBaseUrl + "/api/promotion/check_attendance";
    }
}
