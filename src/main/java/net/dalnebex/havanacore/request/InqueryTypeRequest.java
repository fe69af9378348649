/*
 * A request with no fields whose only content is the fixed endpoint for inquiry types on the API
 * base.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPrefs;

public class InqueryTypeRequest extends RequestBase {
    
    
    public InqueryTypeRequest() {
        super();
    }
    
    
    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/etc/get_inquery_type";
    }
}
