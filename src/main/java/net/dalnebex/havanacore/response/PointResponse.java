/*
 * A single point amount from the point key, kept as a string.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class PointResponse {

    @SerializedName("point")
    String point;

    public String getPoint() {
        return point;
    }
}
