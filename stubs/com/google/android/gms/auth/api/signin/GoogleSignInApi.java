// Stand-in for Google Play services' GoogleSignInApi. No Google sign-in exists here: getSignInIntent carries
// the account named by the system property "mata.signin.account" ("id:name:email"); when the app starts it
// for result and gets it back with RESULT_OK, getSignInResultFromIntent succeeds with that account. Without
// the property the result is unsuccessful (the sign-in is cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    private static final String EXTRA_ACCOUNT = "account";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(EXTRA_ACCOUNT, System.getProperty("mata.signin.account"));
    }

    public void signOut(GoogleApiClient client) {
        // the stand-in keeps no session: each sign-in asks again
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (account == null || account.isEmpty()) {
            return new GoogleSignInResult(null);
        }
        String[] parts = (account + "::").split(":", -1);
        return new GoogleSignInResult(new GoogleSignInAccount(parts[0], parts[1], parts[2]));
    }
}
