/*
 * Join request with code 1001. Its body carries the user id as "id" and the device id as "udid"
 * alongside the inherited t and h, and getPath gives its endpoint path.
 */
package net.dalnebex.havanacore.api.request.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.api.request.ApiRequest;

@SuppressWarnings("unused")
public class JoinRequest extends ApiRequest {

    @Override
    public int getCode() {
        return 1001;
    }

    @SerializedName("id")
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @SerializedName("udid")
    private String deviceId;

    public String getPath() {
        return "/v2/auth/join_path";
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
