/*
 * Asks for a user's join path by id, and also carries a local cached flag that never leaves the
 * client. The flag is transient, so Gson leaves it out of the JSON.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class JoinPathRequest extends RequestBase {
    @SerializedName("id")
    private String id;
    /**
     * The flag is stored here but only read through isCached. Nothing in this class sets it apart
     * from setCached.
     */
    private transient boolean cached;
    
    
    public JoinPathRequest() {
        super();
    }
    
    public void setId(String id) {
        this.id = id;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
    
    public boolean isCached() {
        return cached;
    }
    
    /**
     * A fixed URL. The id goes only in the serialized body.
     */
    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/info/get_join_path";
    }
}
