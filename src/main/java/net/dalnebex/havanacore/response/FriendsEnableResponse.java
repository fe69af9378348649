/*
 * Two flags from the fb_use and fbm_use keys, kept as the raw strings the server sends, so callers
 * compare the text themselves.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

public class FriendsEnableResponse {

    @SerializedName("fb_use")
    String facebookUse;

    @SerializedName("fbm_use")
    String fbMessengerUse;

    public String getFacebookUse() {
        return facebookUse;
    }

    public String getFbMessengerUse() {
        return fbMessengerUse;
    }
}
