/*
 * Username and password body for the login call.
 */
package co.dorlevo.android.rest;

public class LoginRequest {
	public String username;
	public String password;
}
