// Stand-in error of the Play-services integrity helper com.security.identity.IdentityServerUtil
// (could not reach Play services).
package com.security.identity.error;

public class PlayServicesConnectionException extends Exception {

    public PlayServicesConnectionException(String message) {
        super(message);
    }
}
