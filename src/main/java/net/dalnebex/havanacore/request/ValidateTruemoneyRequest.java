/*
 * Asks the withdrawal API to validate a device's truemoney setup, sending only a udid in the
 * serialized body to a fixed endpoint.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class ValidateTruemoneyRequest extends RequestBase {

    /**
     * udid is private with a setter only, so after it is set only the serialized request carries
     * it.
     */
    @SerializedName("udid")
    private String udid;

    public ValidateTruemoneyRequest() {
        super();
    }

    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/withdrawal/validate/truemoney";
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
