/*
 * Asks for the withdrawal product list for a user id and device udid, signed with a
 * caller-supplied timestamp t and hash h. The endpoint is fixed, so all four values go only in the
 * serialized object.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class GetProductListRequest extends RequestBase {

    /**
     * No getters exist, so once the request is built these values cannot be read back through this
     * class.
     */
    @SerializedName("h")
    String hash;
    @SerializedName("t")
    String timestamp;

    @SerializedName("udid")
    String udid;

    @SerializedName("id")
    String id;

    public GetProductListRequest() {
        super();
    }
    
    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/withdrawal/get_product_list";
    }

}
