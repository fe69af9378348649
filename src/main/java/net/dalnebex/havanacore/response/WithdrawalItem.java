package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads one withdrawal request into this holder: its status, provider, phone, amount and
 * completion date. Only the amount is numeric.
 */
public class WithdrawalItem {

    @SerializedName("status")
    String status;

    @SerializedName("provider")
    String provider;

    @SerializedName("phone")
    String phone;

    /**
     * The JSON key is "amount", but it is read into cashoutRp as an int.
     */
    @SerializedName("amount")
    int cashoutRp;

    @SerializedName("complete_date")
    String completeDate;

    public String getStatus() {
        return status;
    }

    public String getProvider() {
        return provider;
    }

    public String getPhone() {
        return phone;
    }

    public int getCashoutRp() {
        return cashoutRp;
    }

    public String getCompleteDate() {
        return completeDate;
    }
}
