// Stands in for the backend's check of the Play-services attestation value (jws: the attestation or
// decrypted token): it must be what one of the device-side stand-ins (com.keystore.crypto.TokenCipher,
// com.attestation.client.AttestationClient, com.security.identity.IdentityServerUtil) computes from
// the nonce bytes this server issued: Base64(HMAC-SHA256(key = package + "|" + helper, data = nonce)).
package net.dalnebex.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Attestation {
    static final String PACKAGE = "net.dalnebex.adplus.celengan";

    static boolean accepts(byte[] nonce, String value) {
        if (value == null || nonce.length == 0) return false;
        for (String helper : new String[] {"TokenCipher", "AttestationClient", "IdentityServerUtil"}) {
            if (compute(helper, nonce).equals(value.trim())) return true;
        }
        return false;
    }

    static String compute(String helper, byte[] nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((PACKAGE + "|" + helper).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(nonce));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
