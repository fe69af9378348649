package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads one point-use entry into this holder: a title and a point value, both kept as
 * strings.
 */
public class UsedPointItem {

    @SerializedName("title")
    String title;

    @SerializedName("point")
    String point;

    public String getTitle() {
        return title;
    }

    public String getPoint() {
        return point;
    }
}
