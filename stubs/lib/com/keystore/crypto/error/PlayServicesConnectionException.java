// Stand-in error of the Play-services integrity helper com.keystore.crypto.TokenCipher
// (could not reach Play services).
package com.keystore.crypto.error;

public class PlayServicesConnectionException extends Exception {

    public PlayServicesConnectionException(String message) {
        super(message);
    }
}
