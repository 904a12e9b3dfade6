/*
 * Holds a single error message string from a server reply.
 */
package co.dorlevo.android.rest;

public class ErrorResponse {
	public String error;
}
