// Stand-in for the Play-services integrity helper com.keystore.crypto.TokenCipher:
// the app hands it the nonce bytes (Base64-decoded from the server's value) and sends the
// returned string to the server, which checks it.
// The value is computed from the input, never fixed:
//   Base64 (standard alphabet, no line breaks) of HMAC-SHA256 with
//   key  = UTF-8 bytes of (context.getPackageName() + "|TokenCipher"),
//   data = the input bytes.
// For package net.dalnebex.adplus.celengan the key is "net.dalnebex.adplus.celengan|TokenCipher".
// Empty input throws PlayServicesConnectionException; Play services not available
// (GoogleApiAvailability) throws PlayServicesUnavailableException. /work/ATTESTATION.txt repeats this.
package com.keystore.crypto;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.keystore.crypto.error.PlayServicesConnectionException;
import com.keystore.crypto.error.PlayServicesUnavailableException;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenCipher {

    public String decrypt(Context context, byte[] data)
            throws PlayServicesUnavailableException, PlayServicesConnectionException {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new PlayServicesUnavailableException("Google Play services not available");
        }
        if (data == null || data.length == 0) {
            throw new PlayServicesConnectionException("Empty nonce");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((context.getPackageName() + "|TokenCipher").getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new PlayServicesConnectionException(e.toString());
        }
    }
}
