package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads the version string of a reply into this holder.
 */
public class VersionResponse {

    @SerializedName("version")
    String version;

    public String getVersion() {
        return version;
    }
}
