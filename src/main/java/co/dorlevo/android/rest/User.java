/*
 * Account record returned by registration: email and the server's _id.
 */
package co.dorlevo.android.rest;

public class User {
	public String email;
	public String _id;
}
