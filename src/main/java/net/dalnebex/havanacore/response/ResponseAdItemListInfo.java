/*
 * Gson reads the whole list reply into this type: result code and message, timing and count
 * limits, the ad and default ad lists of ResponseAdItemInfo, and an optional ResponseConfigInfo.
 * Every field but defaultAdItems has a setter, so a copy can be assembled field by field.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The ad list reply of the impression server: result, list policy, ads, default ads and the
 * optional config. The default ads start as an empty list, so a copy that never sets them can
 * still be saved.
 */
public class ResponseAdItemListInfo {

    /**
     * The int fields, maxItemCount and requestInterval included, read as 0 when their key is
     * absent, so a caller cannot tell an absent key from a zero.
     */
    @SerializedName("ret_cd")
    int resultCode;

    @SerializedName("ret_msg")
    String resultMessage;

    /**
     * serverTime and expireTime stay unparsed strings.
     */
    @SerializedName("server_time")
    String serverTime;

    @SerializedName("max_item_count")
    int maxItemCount;

    @SerializedName("request_interval")
    int requestInterval;

    @SerializedName("expire_time")
    String expireTime;

    /**
     * setAdItems replaces this list wholesale and keeps the caller's own list object; passing null
     * there makes getAdItems return null.
     */
    @SerializedName("ad_items")
    ArrayList<ResponseAdItemInfo> adItems = new ArrayList<ResponseAdItemInfo>();

    @SerializedName("default_ad_items")
    ArrayList<ResponseAdItemInfo> defaultAdItems = new ArrayList<ResponseAdItemInfo>();

    /**
     * No initializer, so without a config key this stays null and callers must check before
     * reading it.
     */
    @SerializedName("config")
    ResponseConfigInfo config;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    public void setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
    }

    public int getRequestInterval() {
        return requestInterval;
    }

    public void setRequestInterval(int requestInterval) {
        this.requestInterval = requestInterval;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public ArrayList<ResponseAdItemInfo> getAdItems() {
        return adItems;
    }

    public void setAdItems(ArrayList<ResponseAdItemInfo> adItems) {
        this.adItems = adItems;
    }

    public ArrayList<ResponseAdItemInfo> getDefaultAdItems() {
        return defaultAdItems;
    }

    public ResponseConfigInfo getConfig() {
        return config;
    }

    public void setConfig(ResponseConfigInfo config) {
        this.config = config;
    }
}
