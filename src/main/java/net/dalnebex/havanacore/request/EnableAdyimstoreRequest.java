/*
 * Asks the API to enable one device, identified by udid, which is placed in the query string of
 * the URL.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class EnableAdyimstoreRequest extends RequestBase {

    /**
     * udid has no setter, so only code in this package can assign it.
     */
    @SerializedName("udid")
    String udid;

    public EnableAdyimstoreRequest() {
        super();
    }


    @Override
    public String getUrl() {
        // udid is appended as is, without RequestBase.encode, so any character that is special in
        // a URL reaches the server unescaped.
        return AppPrefs.apiBaseUrl + "/index.php/api/adyimstore/enable?udid=" + udid; 
    }

}
