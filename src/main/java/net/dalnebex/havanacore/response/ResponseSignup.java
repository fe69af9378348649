/*
 * Gson reads a sign-up reply into this holder: the result, the join path, the user id and two
 * point amounts. All are strings and exposed only through getters.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class ResponseSignup {

    @SerializedName("result")
    String result;

    @SerializedName("join_path")
    String joinPath;

    /**
     * The JSON key is "id", but the value is read into userId, so code reads it through getUserId.
     */
    @SerializedName("id")
    String userId;

    @SerializedName("signup_point")
    String signupPoint;

    @SerializedName("mgm_point")
    String mgmPoint;

    public String getResult() {
        return result;
    }

    public String getJoinPath() {
        return joinPath;
    }

    public String getUserId() {
        return userId;
    }

    public String getSignupPoint() {
        return signupPoint;
    }

    public String getMgmPoint() {
        return mgmPoint;
    }
}
