/*
 * Checks MovementMonitor's scores and status switches. Each monitor is built on a Collector
 * subclass that accepts only "data/status" items and records their statuses, and tearDown takes
 * every monitor off the shared DorleVoBus. The helper next() makes one fix 30 seconds after the
 * last, moved north at a given speed, and drive() feeds such fixes straight to onLocationChanged.
 * The second test goes through the real location manager shadow and ActivityRecognitionService
 * instead. It checks the "driving" and "not driving" statuses, the DRIVING_STATUS broadcasts, and
 * the GPS interval the monitor asks for in each state.
 */
package co.dorlevo.android.services;

import static co.dorlevo.android.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import co.dorlevo.android.event.ActivityEvent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The movement monitor's scores, and its switches from fixes and activity intents. */
@RunWith(RobolectricTestRunner.class)
public class MovementMonitorTest {
    private static final long HALF_MINUTE = 30_000;
    /**
     * A copy-on-write list: iterating it while another thread appends sees a fixed snapshot, so
     * idleUntil can poll its size.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private final List<MovementMonitor> monitors = new ArrayList<>();
    private Application app;
    private LocationManager locationManager;
    /**
     * The clock starts at the real current time, and each fix is 30 seconds after the one before.
     */
    private long time = System.currentTimeMillis();
    private double latitude = 48.0;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The collector is a recording one: nothing here needs the MQTT service bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MqttService.class));
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private MovementMonitor monitor() throws Exception {
        // The anonymous Collector overrides collect, so no item leaves the test, and any topic
        // other than "data/status" fails it at once.
        MovementMonitor monitor = new MovementMonitor(new Collector(app) {
            @Override
            public void collect(String topic, Map<String, Object> item) {
                assertEquals("data/status", topic);
                statuses.add((String) item.get("status"));
            }
        }, app);
        // Remembered so tearDown can unregister it from the bus.
        monitors.add(monitor);
        return monitor;
    }

    /** The bus outlives a test; this test's monitors leave it. */
    @After
    public void tearDown() {
        for (MovementMonitor monitor : monitors) {
            DorleVoBus.getBus().unregister(monitor);
        }
    }

    /** The next fix, half a minute after the last, having moved north at the given speed. */
    private Location next(double kmh) {
        time += HALF_MINUTE;
        // For 60 km/h: 60 / 120 = 0.5 km per half minute, and 0.5 / 111.195 is about 0.0044966
        // degrees of latitude per fix.
        latitude += kmh / 120 / 111.195;  // km in half a minute, in degrees of latitude
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(11.0);
        location.setTime(time);
        return location;
    }

    private void drive(MovementMonitor monitor, double kmh, int minutes) {
        // Two fixes per simulated minute, so 17 minutes means 34 fixes.
        for (int i = 0; i < minutes * 2; i++) {
            monitor.onLocationChanged(next(kmh));
        }
    }

    @Test
    public void scoresWeighSpeedAndActivity() throws Exception {
        MovementMonitor driving = monitor();
        drive(driving, 60, 17);
        assertEquals(150, driving.scoreDriving());
        assertEquals(0, driving.scoreNotDriving());
        driving.receiveActivity(new ActivityEvent(DetectedActivity.IN_VEHICLE, "In Vehicle", 70));
        // The in-vehicle event at confidence 70 raises the driving score from 150 to 220.
        assertEquals(220, driving.scoreDriving());

        // Implausible speeds lose 50 from 135 km/h and 50 more from 160 km/h.
        MovementMonitor fast = monitor();
        drive(fast, 140, 7);
        // Seven minutes at 140 km/h gives 14 fixes and a score of 100; seven more at 170 km/h
        // bring it to 50.
        assertEquals(100, fast.scoreDriving());
        drive(fast, 170, 7);
        assertEquals(50, fast.scoreDriving());

        MovementMonitor walking = monitor();
        drive(walking, 5, 17);
        walking.receiveActivity(new ActivityEvent(DetectedActivity.WALKING, "Walking", 80));
        assertEquals(0, walking.scoreDriving());
        assertEquals(25 + 20 + 25 + 50, walking.scoreNotDriving());
    }

    private List<Integer> drivingBroadcasts() {
        List<Integer> list = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("co.dorlevo.DRIVING_STATUS".equals(intent.getAction())) {
                list.add(intent.getIntExtra("status", -1));
            }
        }
        return list;
    }

    private long requestedInterval() {
        // Only the first GPS request is read; it is the one start() registered.
        return shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis();
    }

    @Test
    public void deviceFixesSwitchToDrivingAndAWalkingIntentBack() throws Exception {
        MovementMonitor monitor = monitor();
        monitor.start();
        // The monitor starts asking for a fix every 30 seconds.
        assertEquals(30_000, requestedInterval());
        for (int i = 0; i < 12; i++) {
            // The looper clock advances half a minute before each fix, so fix times and
            // Robolectric time move together. Twelve fixes at 60 km/h cover six minutes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HALF_MINUTE));
            Location fix = next(60);
            // The fix's elapsed-realtime stamp is set to the current clock, so it arrives as a
            // fresh fix.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("driving"), statuses);
        assertEquals(Arrays.asList(1), drivingBroadcasts());
        // Once driving, the requested interval halves to 15 seconds.
        assertEquals(15_000, requestedInterval());

        // The recognizer's intent reaches ActivityRecognitionService, which hands it on.
        Intent recognized = new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT, new ActivityRecognitionResult(
                Arrays.asList(new DetectedActivity(DetectedActivity.WALKING, 80), new DetectedActivity(DetectedActivity.STILL, 15)),
                time, SystemClock.elapsedRealtime()));
        // startCommand(0, 1) hands the recognized intent to the service, which passes it on to the
        // monitor through the app.
        Robolectric.buildService(ActivityRecognitionService.class, recognized).create().startCommand(0, 1);
        idleUntil(() -> statuses.size() == 2);
        assertEquals(Arrays.asList("driving", "not driving"), statuses);
        assertEquals(Arrays.asList(1, 0), drivingBroadcasts());
        assertEquals(30_000, requestedInterval());
        Intent data = null;
        // The loop keeps the last matching broadcast, and the asserts below fail with a
        // NullPointerException if none was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("co.dorlevo.ACTIVITY_RECOGNITION_DATA".equals(intent.getAction())) {
                data = intent;
            }
        }
        assertEquals("Walking", data.getStringExtra("activity"));
        assertEquals(80, data.getIntExtra("confidence", 0));
        // The data broadcast carries the result's own time, not the time it was received.
        assertEquals(time, data.getLongExtra("timestamp", 0));

        monitor.stop();
        // stop() removes every location listener that start() added.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
