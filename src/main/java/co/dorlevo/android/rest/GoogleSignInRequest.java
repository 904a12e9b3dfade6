/*
 * Body for the Google sign-in call: a token, country and aud value.
 */
package co.dorlevo.android.rest;

public class GoogleSignInRequest {
	public String token;
	public String country;
	public String aud;
}
