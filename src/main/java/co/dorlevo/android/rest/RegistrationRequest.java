/*
 * Sign-up body: name, email, password, country and an invite code.
 */
package co.dorlevo.android.rest;

public class RegistrationRequest {
    public String name;
	public String email;
	public String password;
	public String country;
	public String inviteCode;
}
