/*
 * Stand-in for Play services' sign-in account (not served here at the app's API; sign-in needs the
 * Play services app on the device): what the sign-in screen returned.
 *
 * The sign-in intent (Auth.GoogleSignInApi.getSignInIntent) carries the options as extras:
 *   "serverClientId" (the id given to requestIdToken), "requestEmail" (boolean).
 * Whoever answers it (a test, a user) returns an intent with these extras:
 *   "email"   the account's email; without it the sign-in failed (isSuccess() is false)
 *   "idToken" the id token
 *
 * The id token is readable text, URL-encoded form fields (java.net.URLEncoder, UTF-8):
 *   email=<the account's email>&aud=<the server client id given to requestIdToken>
 * e.g. "email=ann%40example.com&aud=123.apps.example". A server checks it by decoding the fields,
 * requiring aud to be its own client id, and takes email as the signed-in account.
 * idToken(email, serverClientId) writes it.
 */
package com.google.android.gms.auth.api.signin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /** The id token, in the form the top comment gives, for the email and server client id. */
    public static String idToken(String email, String serverClientId) {
        try {
            return "email=" + URLEncoder.encode(email, "UTF-8") + "&aud=" + URLEncoder.encode(serverClientId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public String getIdToken() {
        return idToken;
    }
}
