/*
 * Adds the two point amounts of a sign-up reply to the inherited account and result fields. Both
 * are kept as strings, so callers must parse them before doing arithmetic.
 */
package net.dalnebex.havanacore.api.response.user.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.api.response.member.auth.MemberInfoResponse;

/**
 * Reply of /v2/auth/signup: the new account and the points the sign-up earned.
 */
public class SignupResponse extends MemberInfoResponse {

    @SerializedName("signup_point")
    String signupPoint;

    @SerializedName("mgm_point")
    String mgmPoint;

    public String getSignupPoint() {
        return signupPoint;
    }

    public String getMgmPoint() {
        return mgmPoint;
    }
}
