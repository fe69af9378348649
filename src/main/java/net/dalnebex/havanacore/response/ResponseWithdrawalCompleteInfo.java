package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads one finished withdrawal into this holder. The amount arrives as a JSON number, while
 * the token, the meter id and the deposit time stay strings.
 */
public class ResponseWithdrawalCompleteInfo {

    /**
     * This is an int, so a reply whose cash is a non-numeric string fails to parse here.
     */
    @SerializedName("cash")
    int cash;

    @SerializedName("token")
    String token;

    @SerializedName("no_meter_idpel")
    String noMeterIdpel;

    @SerializedName("deposit_time")
    String depositTime;

    public int getCash() {
        return cash;
    }

    public String getToken() {
        return token;
    }

    public String getNoMeterIdpel() {
        return noMeterIdpel;
    }

    public String getDepositTime() {
        return depositTime;
    }
}
