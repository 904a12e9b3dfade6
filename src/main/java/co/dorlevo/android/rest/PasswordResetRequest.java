/*
 * Body for the password reset call, naming the account's email.
 */
package co.dorlevo.android.rest;

public class PasswordResetRequest {
    public String email;
}
