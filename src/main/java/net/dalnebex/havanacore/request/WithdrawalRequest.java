/*
 * Describes one withdrawal request: its type, user id, amount and points, the payout provider with
 * its account number and phone, action and ad codes, the device udid, and a caller-supplied
 * timestamp t and hash h. Callers fill these fields through setters and send the object to the
 * fixed request_withdrawal endpoint, so all values travel in the serialized body under their
 * SerializedName keys. The timestamp can be read back, and toString prints every field.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class WithdrawalRequest extends RequestBase {

    @SerializedName("type")
    String type;
    
    @SerializedName("id")
    String id;

    /**
     * amount and point are strings, so their numeric format is whatever the caller passes in.
     */
    @SerializedName("amount")
    String amount;

    //ポイント
    @SerializedName("point")
    String point;

    /**
     * phone has no setter, so it stays null unless code in this package assigns it.
     */
    @SerializedName("phone")
    String phone;

    @SerializedName("action_type_cd")
    String actionTypeCd;

    @SerializedName("ad_cd")
    String adCd;

    @SerializedName("udid")
    String udid;

    @SerializedName("t")
    String timestamp;

    @SerializedName("h")
    String hash;

    @SerializedName("provider")
    String provider;

    //口座番号
    @SerializedName("account_number")
    String accountNumber;

    /**
     * Returns the timestamp exactly as set, or null before setTimestamp is called.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public WithdrawalRequest() {
        super();
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public void setPoint(String point) {
        this.point = point;
    }

    public void setActionTypeCd(String actionTypeCd) {
        this.actionTypeCd = actionTypeCd;
    }

    public String getUrl() {
        // A fixed path. None of the fields are added to the URL.
        return AppPrefs.apiBaseUrl + "/api/withdrawal/request_withdrawal";
    }
    
    public void setAdCd(String adCd) {
        this.adCd = adCd;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    
    public void setProvider(String provider) {
        this.provider = provider;
    }
    
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
    
    @Override
    public String toString() {
        // Lists all twelve fields under their JSON key names, each in single quotes. An unset
        // field prints as 'null'.
        return "RequestWithdrawalInfo{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", amount='" + amount + '\'' +
                ", point='" + point + '\'' +
                ", phone='" + phone + '\'' +
                ", action_type_cd='" + actionTypeCd + '\'' +
                ", ad_cd='" + adCd + '\'' +
                ", udid='" + udid + '\'' +
                ", t='" + timestamp + '\'' +
                ", h='" + hash + '\'' +
                ", provider='" + provider + '\'' +
                ", account_number='" + accountNumber + '\'' +
                '}';
    }
}
