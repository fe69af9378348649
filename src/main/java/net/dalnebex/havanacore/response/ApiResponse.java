/*
 * Gson ignores keys this type lacks, so any legacy reply body can be read into it just to check
 * the result.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

/**
 * Result fields every legacy API reply carries: ret_cd (0 or more is success) and ret_msg.
 */
public class ApiResponse {

    /**
     * A reply without ret_cd reads as 0, which counts as success.
     */
    @SerializedName("ret_cd")
    int retCd;

    @SerializedName("ret_msg")
    String retMsg;

    public int getRetCd() {
        return retCd;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
