/*
 * Password reset request with code 2000 that serializes the user id as "id". It adds no other
 * field to the inherited t and h, and getPath gives its endpoint.
 */
package net.dalnebex.havanacore.api.request.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.api.request.ApiRequest;

@SuppressWarnings("unused")
public class PasswordResetRequest extends ApiRequest {

    @SerializedName("id")
    private String userId;

    @Override
    public int getCode() {
        return 2000;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPath() {
        return "/v2/pwd/reset";
    }

}
