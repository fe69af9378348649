// Stand-in error of the Play-services integrity helper com.keystore.crypto.TokenCipher
// (Play services missing or out of date).
package com.keystore.crypto.error;

public class PlayServicesUnavailableException extends Exception {

    public PlayServicesUnavailableException(String message) {
        super(message);
    }
}
