/*
 * Stand-in for Play services' connection result (not served here at the app's API). Codes as Play
 * services numbers them.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
}
