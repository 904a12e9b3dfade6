/*
 * Shared location record: owner, expiry and creation times, and a position fix with its accuracy.
 */
package co.dorlevo.android.rest;

public class Locator {
    public String id;
	public String userId;
	public String email;
	public String name;
    public long expires;
    public long created;
    public double latitude;
    public double longitude;
    public double altitude;
    public float accuracy;
}
