/*
 * Gson fills these two fields from a reply; subclasses add their own keys on top, so every reply
 * type built on this exposes the result code and message.
 */
package net.dalnebex.havanacore.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Result fields every v2 reply carries. They use the legacy keys, because ApiClient reads the same
 * body as an ApiResponse to find the session (-8888) and account (-9999) errors.
 */
public class BaseResponse {

    @SerializedName("ret_cd")
    int resultCode;

    @SerializedName("ret_msg")
    String message;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
