// Stand-in error of the Play-services integrity helper com.attestation.client.AttestationClient
// (could not reach Play services).
package com.attestation.client.error;

public class PlayServicesConnectionException extends Exception {

    public PlayServicesConnectionException(String message) {
        super(message);
    }
}
