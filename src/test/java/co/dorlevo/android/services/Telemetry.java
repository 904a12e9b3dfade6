package co.dorlevo.android.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import co.dorlevo.android.TestServers;
import co.dorlevo.android.app.DorleVoApplication;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The MQTT side of the app in a test: the broker, and MqttService started and bound as the host
 * does it (Robolectric only records the start and connects a binding to a registered binder).
 */
final class Telemetry {
    private Telemetry() {}

    /**
     * Starts the servers, asks for MqttService as the app start does (now with a device id) and
     * runs that start; the Collector made afterwards binds to it.
     */
    static void runMqttService(Application app) throws Exception {
        TestServers.useServers(app);
        DorleVoApplication.startMqttService(app);
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(MqttService.class.getName())) start = i;
        }
        MqttService service = Robolectric.buildService(MqttService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(start));
    }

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
