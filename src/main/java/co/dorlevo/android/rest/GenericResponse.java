/*
 * Reply with a success flag and a message, as password reset returns.
 */
package co.dorlevo.android.rest;

public class GenericResponse {
    public boolean success;
    public String message;
}
