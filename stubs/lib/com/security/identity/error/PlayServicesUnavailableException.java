// Stand-in error of the Play-services integrity helper com.security.identity.IdentityServerUtil
// (Play services missing or out of date).
package com.security.identity.error;

public class PlayServicesUnavailableException extends Exception {

    public PlayServicesUnavailableException(String message) {
        super(message);
    }
}
