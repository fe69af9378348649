/*
 * Holds the account fields of a reply as strings filled by Gson, on top of the result code and
 * message inherited from BaseResponse. The sign-up and login reply types extend it, so they carry
 * the same account fields. A key missing from the reply leaves its field null.
 */
package net.dalnebex.havanacore.api.response.member.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.api.response.BaseResponse;

/**
 * The account an id belongs to (reply of /v2/auth/join_path).
 */
public class MemberInfoResponse extends BaseResponse {

    @SerializedName("user_cd")
    String userCd;

    @SerializedName("email")
    String email;

    @SerializedName("join_path")
    String joinPath;

    @SerializedName("name")
    String name;

    @SerializedName("status")
    String status;

    public String getUserCd() {
        return userCd;
    }

    public String getEmail() {
        return email;
    }

    public String getJoinPath() {
        return joinPath;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
