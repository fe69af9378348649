package net.dalnebex.havanacore.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.api.response.member.auth.MemberInfoResponse;

/**
 * An account with its password hash and the token the app keeps for the next automatic login.
 */
public class LoginResponse extends MemberInfoResponse {

    @SerializedName("password")
    String password;

    @SerializedName("token")
    String encryptedToken;

    public String getPassword() {
        return password;
    }

    public String getEncryptedToken() {
        return encryptedToken;
    }
}
