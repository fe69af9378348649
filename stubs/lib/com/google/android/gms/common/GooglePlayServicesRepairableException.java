// Stand-in for Google Play services' GooglePlayServicesRepairableException (checked; carries the
// ConnectionResult code the user could repair).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        // The code is kept only in the message; the real exception also offers
        // getConnectionStatusCode() and getIntent().
        super(message + " (" + connectionStatusCode + ")");
    }
}
