/*
 * The common base of every request here: each one supplies its URL through getUrl, gets a
 * query-value encoder, a creation stamp and a numeric id that RequestIdMap looks up by concrete
 * class.
 */
package net.dalnebex.havanacore.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class RequestBase {
    /**
     * The stamp is transient, so Gson never serializes it.
     */
    private transient long createdAt;
    
    public RequestBase() {
        super();
        // Only the last five digits of the millisecond clock are kept, giving a range of 0 to
        // 99999 that wraps every 100 seconds. For example, 123456789 ms stores 56789.
        createdAt = (System.currentTimeMillis()) % 100000;
    }
    
    public abstract String getUrl();
    
    /**
     * A query-string value, URL-encoded as UTF-8; an unset (null) value is sent empty.
     */
    protected static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the UTF-8 encoding were unavailable, the raw, unencoded value would be returned.
            return value;
        }
    }
    
    public int getRequestId() {
        // This goes through getInstance first, which makes sure the id table is filled before idOf
        // is used. A class that is not registered throws an IllegalArgumentException.
        return RequestIdMap.getInstance().idOf(this);
    }
    
    public long getCreatedAt() {
        return createdAt;
    }
}
