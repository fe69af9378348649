/*
 * A parameterless request whose only content is the fixed friends_enable endpoint on the API base.
 */
package net.dalnebex.havanacore.request;

import net.dalnebex.havanacore.AppPrefs;

public class FriendsEnableRequest extends RequestBase {
    
    
    public FriendsEnableRequest() {
        super();
    }
    
    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/api/info/friends_enable";
    }
}
