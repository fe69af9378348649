/*
 * A request with no fields of its own that only supplies the fixed elog writer endpoint on the API
 * base.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPrefs;

public class ElogWriterRequest extends RequestBase {
    
    public ElogWriterRequest() {
        super();
    }

    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/elog/writer";
    }

}
