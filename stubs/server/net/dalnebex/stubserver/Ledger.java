// Stands in for the points ledger of the app's backend: one list of credits and debits per user,
// summarised in the shape the app's PointSummaryResponse reads.
package net.dalnebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

public class Ledger {
    /** Credit categories; USED entries are debits (withdrawals). */
    public static final String SIGNUP = "signup", RECOMMENDER = "recommender", RECOMMENDEE = "recommendee",
            EVENT = "event", CHECKIN = "checkin", DISPLAY = "display", INSTALL = "install",
            EXECUTION = "execution", VIDEO = "video", ACTION = "action", USED = "used";

    public static class Entry {
        public final String category, title, description;
        public final int point;
        public final long time = System.currentTimeMillis();

        Entry(String category, String title, String description, int point) {
            this.category = category;
            this.title = title;
            this.description = description;
            this.point = point;
        }
    }

    public final List<Entry> entries = new ArrayList<>();

    public void add(String category, String title, String description, int point) {
        entries.add(new Entry(category, title, description, point));
    }

    public int sum(String... categories) {
        int total = 0;
        for (Entry e : entries) {
            for (String c : categories) {
                if (c.equals(e.category)) total += e.point;
            }
        }
        return total;
    }

    public int earned() {
        return sum(SIGNUP, RECOMMENDER, RECOMMENDEE, EVENT, CHECKIN, DISPLAY, INSTALL, EXECUTION, VIDEO, ACTION);
    }

    public int balance() {
        return earned() - sum(USED);
    }

    public JsonObject summary() {
        JsonObject o = new JsonObject();
        o.addProperty("balance_point", "" + balance());
        o.addProperty("total_point", "" + earned());
        o.addProperty("promotion_point", "" + sum(SIGNUP, EVENT, CHECKIN));
        o.addProperty("display_point", "" + sum(DISPLAY));
        o.addProperty("install_point", "" + sum(INSTALL));
        o.addProperty("execution_point", "" + sum(EXECUTION));
        o.addProperty("video_point", "" + sum(VIDEO));
        o.addProperty("action_point", "" + sum(ACTION));
        o.addProperty("recommendation_point", "" + sum(RECOMMENDER, RECOMMENDEE));
        o.addProperty("used_point", "" + sum(USED));
        JsonObject detail = new JsonObject();
        detail.addProperty("recommendee_point", "" + sum(RECOMMENDEE));
        detail.addProperty("recommender_point", "" + sum(RECOMMENDER));
        detail.addProperty("signup_point", "" + sum(SIGNUP));
        detail.addProperty("event_point", "" + sum(EVENT));
        detail.addProperty("checkin_point", "" + sum(CHECKIN));
        o.add("recommendation_detail", detail);
        o.add("install_point_list", list(INSTALL, true));
        o.add("execution_point_list", list(EXECUTION, true));
        o.add("video_point_list", list(VIDEO, true));
        o.add("action_point_list", list(ACTION, true));
        o.add("used_point_list", list(USED, false));
        return o;
    }

    private JsonArray list(String category, boolean withDescription) {
        JsonArray a = new JsonArray();
        for (Entry e : entries) {
            if (!e.category.equals(category)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("title", e.title);
            if (withDescription) item.addProperty("description", e.description);
            item.addProperty("point", "" + e.point);
            a.add(item);
        }
        return a;
    }
}
