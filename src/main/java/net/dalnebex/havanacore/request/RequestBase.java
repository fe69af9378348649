package net.dalnebex.havanacore.request;

public abstract class RequestBase {
    /**
     * transient, so Gson leaves it out of the request body.
     */
    private transient long createdAt;
    
    public RequestBase() {
        super();
        // Keeps the last five digits of the millisecond clock, 0 to 99999. Example: 1234567 gives
        // 34567.
        createdAt = (System.currentTimeMillis()) % 100000;
    }
    
    public abstract String getUrl();
    
    public int getRequestId() {
        return RequestIdMap.getInstance().idOf(this);
    }
    
    public long getCreatedAt() {
        return createdAt;
    }
}
