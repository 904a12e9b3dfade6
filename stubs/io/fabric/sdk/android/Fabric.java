/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash and analytics service host (not served
 * here). It keeps the kits it is started with, one per class, without network.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();
    private static final Map<Class<?>, Kit> KITS = new ConcurrentHashMap<>();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            KITS.put(kit.getClass(), kit);
        }
        return INSTANCE;
    }

    /** The kit of that class Fabric was started with, or null before then. */
    public static <T extends Kit> T getKit(Class<T> type) {
        return type.cast(KITS.get(type));
    }
}
