// Stand-in error of the Play-services integrity helper com.attestation.client.AttestationClient
// (Play services missing or out of date).
package com.attestation.client.error;

public class PlayServicesUnavailableException extends Exception {

    public PlayServicesUnavailableException(String message) {
        super(message);
    }
}
