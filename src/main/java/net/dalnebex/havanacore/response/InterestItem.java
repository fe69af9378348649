/*
 * One interest choice: a code paired with its local_name text, both strings from Gson.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class InterestItem {

    @SerializedName("code")
    String code;

    @SerializedName("local_name")
    String localName;

    public String getCode() {
        return code;
    }

    public String getLocalName() {
        return localName;
    }
}
