/*
 * Asks for the latest app version for one platform code, which travels under the key platform_cd
 * in the serialized object, not in the URL.
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

public class GetLatestVersionRequest extends RequestBase {
    
    /**
     * This is a primitive int, so it is 0 until setPlatformCd is called.
     */
    @SerializedName("platform_cd")
    int platformCd;
    
    public GetLatestVersionRequest()  {
        super();
    }

    public void setPlatformCd(int platformCd) {
        this.platformCd = platformCd;
    }

    @Override
    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/etc/get_latest_version";
    }

}
