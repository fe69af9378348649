/*
 * Wraps the notices array of AnnouncementItem; the list starts empty, so a reply without that key
 * leaves an empty list, not null.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class NoticeListResponse {

    @SerializedName("notices")
    ArrayList<AnnouncementItem> notices = new ArrayList<AnnouncementItem>();

    public ArrayList<AnnouncementItem> getNotices() {
        return notices;
    }
}
