/*
 * Stand-in for Play services' instance id (not served here at the app's API; it needs the Play
 * services app on the device). This install's token for a sender and scope is a random one kept in
 * preferences; it is renewed when the stand-in Play services app refreshes tokens (the start of an
 * InstanceIDListenerService).
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFERENCES = "com.google.android.gms.iid";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** This install's token for the sender (authorizedEntity) and scope, made on first use. */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }

    /** Drops every token, so the next getToken makes a new one. */
    synchronized void renewTokens() {
        preferences.edit().clear().apply();
    }
}
