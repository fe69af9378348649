package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Gson reads the items array of a withdrawal-list reply into a list of WithdrawalItem, which
 * starts empty when the key is absent.
 */
public class WithdrawalListResponse {

    @SerializedName("items")
    ArrayList<WithdrawalItem> items = new ArrayList<WithdrawalItem>();

    public ArrayList<WithdrawalItem> getItems() {
        return items;
    }
}
