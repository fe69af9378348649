/*
 * Nonce request with code 1000. Its body carries udid beside the inherited t and h, and getPath
 * names its endpoint.
 */
package net.dalnebex.havanacore.api.request.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.api.request.ApiRequest;

@SuppressWarnings("unused")
public class NonceRequest extends ApiRequest {

    @Override
    public int getCode() {
        return 1000;
    }

    @SerializedName("udid")
    String udid;

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getPath() {
        return "/v2/auth/nonce";
    }

}
