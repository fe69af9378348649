// Stand-in for Google Play services' GoogleSignInAccount: the signed-in user's email and id token
// (each null when the sign-in options did not ask for it).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    /**
     * Only email and id token; the real account also carries the user id, display name and photo
     * URL.
     */
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
