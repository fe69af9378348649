// Stand-in for Google Play services' GoogleSignInApi. The account chooser is the device's
// AccountManager: getSignInIntent picks the first account of type "com.google" (a test adds one
// with the platform's own AccountManager, e.g. Robolectric's shadow addAccount) and puts its name
// in the intent; the chooser's result data is that intent. getSignInResultFromIntent signs in with
// the picked account (email only when the options asked for it, no id token), or returns status
// 12501 (sign-in cancelled) when the data is null or no account was picked.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_REQUEST_EMAIL = "googleSignInRequestEmail";
    public static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        if (!client.hasApi(Auth.GOOGLE_SIGN_IN_API)) {
            throw new IllegalStateException("GoogleApiClient is not configured to use Auth.GOOGLE_SIGN_IN_API");
        }
        GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_REQUEST_EMAIL, options != null && options.isEmailRequested());
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        if (accounts.length > 0) {
            intent.putExtra(EXTRA_ACCOUNT, accounts[0].name);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String accountName = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (accountName == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        String email = data.getBooleanExtra(EXTRA_REQUEST_EMAIL, false) ? accountName : null;
        // The id token is always null here; the real API returns one when the options called
        // requestIdToken, which this stub's options lack.
        return new GoogleSignInResult(new GoogleSignInAccount(email, null), new Status(Status.SUCCESS, null));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(Status.API_NOT_CONNECTED, "GoogleApiClient is not connected"));
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }
}
