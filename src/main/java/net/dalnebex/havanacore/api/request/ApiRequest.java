/*
 * Base for request payloads. Subclasses add serialized fields and a numeric code, while transient
 * fields carry client-side settings that stay out of the JSON body and its signature.
 */
package net.dalnebex.havanacore.api.request;

import com.google.gson.annotations.SerializedName;

public abstract class ApiRequest {

    @SerializedName("t")
    protected String type;

    @SerializedName("h")
    protected String hash;

    /**
     * Fixed at construction to the millisecond clock modulo 100000, so it ranges from 0 to 99999
     * and repeats every 100 seconds.
     */
    private transient long createdTime = System.currentTimeMillis() % 100000;

    private transient String baseUrl = "";

    private transient String method = "GET";

    public long getCreatedTime() {
        return createdTime;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() { return baseUrl; }

    public void setMethod(String method) {
        if (method == null || method.trim().equals("")) {
            return;
        }

        // Only an exact, upper-case "GET" or "POST" replaces the default; any other value, such as
        // "get" or "PUT", is ignored.
        if (method.equals("GET") || method.equals("POST")) {
            this.method = method;
        }
    }

    public String getMethod() {
        return method;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public abstract int getCode();

}
