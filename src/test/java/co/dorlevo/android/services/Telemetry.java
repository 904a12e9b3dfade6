package co.dorlevo.android.services;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.dorlevo.android.TestServers;

import org.json.JSONObject;

import java.time.Duration;

/** What the app's telemetry delivers to the test broker (TestServers). */
final class Telemetry {
    private Telemetry() {}

    /**
     * Lets time pass a second at a time (the Collector sends at its poll period) until the broker
     * has delivered on topic an item of this user that contains text; returns it.
     */
    static JSONObject published(String topic, String userId, String text) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            for (String payload : TestServers.received(topic)) {
                JSONObject item = new JSONObject(payload);
                if (userId.equals(item.optString("userId")) && payload.contains(text)) return item;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        throw new AssertionError("nothing on " + topic + " with " + text);
    }
}
