/*
 * Stand-in for Play services' sign-in API (Auth.GoogleSignInApi; not served here at
 * the app's API; it needs the Play services app on the device). The sign-in intent is answered by
 * a test or a user; GoogleSignInAccount's top comment gives the extras of both intents.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** An intent for the sign-in screen, carrying the options the client was built with. */
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.options(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            throw new IllegalStateException("GoogleApiClient was built without Auth.GOOGLE_SIGN_IN_API");
        }
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }

    /** The account the result intent names; without an email (or without an intent) it failed. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("idToken")));
    }
}
