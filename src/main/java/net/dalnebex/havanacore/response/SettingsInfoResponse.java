package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Gson reads the regions and interests arrays of a settings reply into two lists. Each list starts
 * empty, so a missing key leaves an empty list.
 */
public class SettingsInfoResponse {

    @SerializedName("regions")
    ArrayList<RegionItem> regions = new ArrayList<RegionItem>();

    @SerializedName("interests")
    ArrayList<InterestItem> interests = new ArrayList<InterestItem>();

    public ArrayList<RegionItem> getRegions() {
        return regions;
    }

    public ArrayList<InterestItem> getInterests() {
        return interests;
    }
}
