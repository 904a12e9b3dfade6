package co.dorlevo.android.app;

import static co.dorlevo.android.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import co.dorlevo.android.TestServers;
import co.dorlevo.android.services.Collector;
import co.dorlevo.android.services.Mqtt;
import co.dorlevo.android.services.MqttService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** What the Collector collects reaches the TLS broker on its topic. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    @Test
    public void aCollectedItemArrivesAtTheBrokerOnItsTopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServers.startMqttService(app);

        Collector collector = new Collector(app);
        collector.setUserAuth("user-19");
        collector.setDeviceId("device-19");
        Map<String, Object> item = new HashMap<>();
        item.put("type", "battery");
        item.put("level", 57);
        collector.collect("data/battery", item);
        collector.poll(1000);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));

        idleUntil(() -> !TestServers.received("data/battery").isEmpty());
        List<String> got = TestServers.received("data/battery");
        JSONObject json = new JSONObject(got.get(got.size() - 1));
        assertEquals("battery", json.getString("type"));
        assertEquals(57, json.getInt("level"));
        assertEquals("user-19", json.getString("userId"));
        assertEquals("device-19", json.getString("deviceId"));
        collector.destroy();
    }

    @Test
    public void everyItemOfAPeriodArrivesPastPahosDefaultWindowOfTen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServers.startMqttService(app);

        Collector collector = new Collector(app);
        for (int i = 0; i < 33; i++) {
            collector.collect("data/burst", Collections.<String, Object>singletonMap("n", i));
        }
        collector.poll(1000);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));

        idleUntil(() -> new HashSet<>(TestServers.received("data/burst")).size() == 33);
        collector.destroy();
    }

    @Test
    public void settingsGivenBeforeTheBindAreAppliedOnceBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServers.useServers(app);
        Intent intent = new Intent(app, MqttService.class);
        MqttService service = Robolectric.buildService(MqttService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));

        Mqtt mqtt = new Mqtt(app);
        mqtt.initialize("ssl://localhost:" + TestServers.MQTT_TLS_PORT, "client-" + UUID.randomUUID(), null, null);
        idleUntil(mqtt::isBound);
        mqtt.publish("test/initialize", "bound".getBytes(), 1);
        idleUntil(() -> TestServers.received("test/initialize").contains("bound"));
        mqtt.destroy(app);
    }
}
