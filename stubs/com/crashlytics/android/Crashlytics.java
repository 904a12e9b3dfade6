/*
 * Stand-in for Crashlytics (com.crashlytics.android), the crash reporting service (not served
 * here). Its core keeps the keys and user details it is told, without network.
 */
package com.crashlytics.android;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final Core core = new Core();

    /** The instance Fabric was started with (null before Fabric.with). */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static class Core {
        final Map<String, String> values = Collections.synchronizedMap(new HashMap<>());

        public void setString(String key, String value) {
            values.put(key, value);
        }

        public void setUserIdentifier(String identifier) {
            values.put("user.id", identifier);
        }

        public void setUserName(String name) {
            values.put("user.name", name);
        }

        public void setUserEmail(String email) {
            values.put("user.email", email);
        }
    }
}
