/*
 * A parameterless request whose only content is the fixed endpoint for truemoney info under the
 * withdrawal API.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPrefs;

public class TruemoneyInfoRequest extends RequestBase {

    public TruemoneyInfoRequest() {
        super();
    }


    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/withdrawal/get_truemoney_info";
    }

}
