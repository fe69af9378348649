/*
 * Gson fills this holder from a JSON object's provider, cash and point keys, all kept as strings.
 * It has no setters, so every value comes from deserialization.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class ResponseProductInfo {

    @SerializedName("provider")
    String provider;

    @SerializedName("cash")
    String cash;

    @SerializedName("point")
    String point;

    public String getProvider() {
        return provider;
    }

    public String getCash() {
        return cash;
    }

    public String getPoint() {
        return point;
    }
}
