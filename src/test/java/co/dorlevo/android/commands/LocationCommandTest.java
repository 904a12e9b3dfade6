package co.dorlevo.android.commands;

import static co.dorlevo.android.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import co.dorlevo.android.services.Collector;
import co.dorlevo.android.services.MqttService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's fixes reach the collector for runFor's window, which a longer request extends. */
@RunWith(RobolectricTestRunner.class)
public class LocationCommandTest {
    private final List<Map<String, Object>> collected = new CopyOnWriteArrayList<>();
    private LocationManager locationManager;
    private LocationCommand command;
    private long start;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The collector is a recording one: nothing here needs the MQTT service bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MqttService.class));
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        command = new LocationCommand(app, new Collector(app) {
            @Override
            public void collect(String topic, Map<String, Object> item) {
                assertEquals("data/location", topic);
                collected.add(item);
            }
        });
    }

    /** A GPS fix at the given latitude, a second after the last (the request asks one each 750 ms). */
    private void fix(double latitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setAccuracy(4);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
    }

    private boolean listening() {
        shadowOf(Looper.getMainLooper()).idle();
        return !shadowOf(locationManager).getLocationUpdateListeners().isEmpty();
    }

    private void at(long millis) throws InterruptedException {
        Thread.sleep(Math.max(0, start + millis - System.currentTimeMillis()));
    }

    private List<Object> latitudes() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> item : collected) {
            list.add(item.get("latitude"));
        }
        return list;
    }

    @Test
    public void fixesAreCollectedInTheWindowThatALongerRequestExtends() throws Exception {
        // Each step has a second or more of real time to spare: take() times the window.
        start = System.currentTimeMillis();
        command.runFor(3);
        idleUntil(this::listening);
        fix(52.1);
        idleUntil(() -> collected.size() == 1);
        Map<String, Object> item = collected.get(0);
        assertEquals(52.1, item.get("latitude"));
        assertEquals(13.4, item.get("longitude"));
        assertEquals(4f, item.get("accuracy"));

        at(1000);
        command.runFor(5);  // ends at 6 s or later instead of 3 s
        idleUntil(this::listening);
        command.runFor(1);  // ends earlier: changes nothing
        at(4000);
        fix(52.2);
        idleUntil(() -> collected.size() == 2);

        at(6500);
        idleUntil(() -> !listening());
        fix(52.3);
        Thread.sleep(300);
        assertEquals(List.of(52.1, 52.2), latitudes());
    }
}
