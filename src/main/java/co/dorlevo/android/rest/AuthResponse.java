/*
 * Holds the user's name, email, id and token after a sign-in.
 */
package co.dorlevo.android.rest;

public class AuthResponse {
	public String name;
	public String email;
	public String userId;
	public String token;
}
