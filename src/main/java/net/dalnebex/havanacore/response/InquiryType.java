/*
 * One inquiry category: a display name paired with its code, listed by InquiryTypeListResponse.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class InquiryType {

    @SerializedName("name")
    String name;

    @SerializedName("code")
    String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
