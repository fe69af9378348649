/*
 * One titled entry in a points breakdown, with its point amount kept as the string Gson reads;
 * PointSummaryResponse holds lists of these.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class AdPointItem {

    @SerializedName("title")
    String title;

    @SerializedName("description")
    String description;

    @SerializedName("point")
    String point;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPoint() {
        return point;
    }
}
