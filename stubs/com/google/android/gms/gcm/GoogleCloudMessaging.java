/*
 * Stand-in for Play services' GCM entry point (not served here at the app's API): the scope of a
 * push token.
 */
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
