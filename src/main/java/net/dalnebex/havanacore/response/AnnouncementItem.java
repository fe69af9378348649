/*
 * One notice held in NoticeListResponse, filled by Gson.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class AnnouncementItem {

    @SerializedName("title")
    String title;

    @SerializedName("content")
    String content;

    /**
     * Starts as an empty string, so a reply without a subtitle key leaves it non-null, unlike the
     * other text fields.
     */
    @SerializedName("subtitle")
    String subtitle = "";

    /**
     * An int, so a missing key reads as 0.
     */
    @SerializedName("type")
    int type;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }
}
