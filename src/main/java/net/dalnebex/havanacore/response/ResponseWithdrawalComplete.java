/*
 * Wraps the withdrawal_list array of a reply in a list of ResponseWithdrawalCompleteInfo. The list
 * starts empty, so a reply without that key yields an empty list.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ResponseWithdrawalComplete {

    @SerializedName("withdrawal_list")
    ArrayList<ResponseWithdrawalCompleteInfo> withdrawalList = new ArrayList<ResponseWithdrawalCompleteInfo>();

    public ArrayList<ResponseWithdrawalCompleteInfo> getWithdrawalList() {
        return withdrawalList;
    }
}
