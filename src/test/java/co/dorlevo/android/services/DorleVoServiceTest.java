/*
 * Starts a signed-in DorleVoService with fine location granted, then drives it through
 * "co.dorlevo.DRIVING_STATUS" broadcasts, the driving notification's actions and preference
 * changes. Each step runs the main looper before its checks. The checks read the "driving" row in
 * sensorsDB, the registered SmsReceiver's flag and notification 1000. Telemetry.published then
 * waits for the matching item of this user to reach the test broker. The tests share no state
 * beyond what setUp builds, so each one begins with a fresh service and the state "not driving".
 */
package co.dorlevo.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.dorlevo.android.TestServers;
import co.dorlevo.android.app.AuthenticationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** DorleVoService started for a signed-in user, then DRIVING_STATUS broadcasts and settings. */
@RunWith(RobolectricTestRunner.class)
public class DorleVoServiceTest {
    private Application app;
    private DorleVoService service;
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted before the service is created, so it is already in place for
        // everything the service does from its first call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = TestServers.signedInService(app);
        // The user id is read only after signInService has signed in, so it matches the userId
        // field of the published items.
        userId = AuthenticationManager.getUserId(app);
    }

    private void status(int status) {
        // The status is an int extra under "status", taken from DorleVoService's constants, so a
        // test needs no knowledge of their values.
        app.sendBroadcast(new Intent("co.dorlevo.DRIVING_STATUS").putExtra("status", status));
        // Under Robolectric a broadcast is queued on the main looper; idling it delivers the
        // broadcast and runs the receiver before the caller asserts.
        shadowOf(app.getMainLooper()).idle();
    }

    private String state() {
        // The state is the "state" entry of the map that getState returns, cast to String; a
        // missing row makes this throw rather than return null.
        return (String) service.sensorsDB.getState("driving").get("state");
    }

    private SmsReceiver smsReceiver() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // The first registered SmsReceiver is returned; if none is registered the
            // AssertionError fails the test with a clear message instead of a null.
            if (wrapper.broadcastReceiver instanceof SmsReceiver) return (SmsReceiver) wrapper.broadcastReceiver;
        }
        throw new AssertionError("no SmsReceiver registered");
    }

    private Notification drivingNotification() {
        // The driving notification is posted under id 1000; the shadow returns null once it is
        // cancelled or never posted.
        return shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    @Test
    public void drivingStatusesAreSavedAndActedOn() throws Exception {
        JSONObject version = Telemetry.published("app/version", userId, "android");
        assertEquals("1.0 (1)", version.getJSONObject("app").getString("version"));
        // Before any status broadcast the service has already published "not driving" for this
        // user.
        Telemetry.published("data/driving-status", userId, "not driving");

        status(DorleVoService.DRIVING);
        assertEquals("driving", state());
        assertTrue(smsReceiver().isDriving());
        Notification notification = drivingNotification();
        // FLAG_ONGOING_EVENT is tested as a bit in flags, because other flags may be set alongside
        // it.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(2, notification.actions.length);
        assertEquals("Not in a Car", notification.actions[0].title.toString());
        assertEquals("Passenger", notification.actions[1].title.toString());
        // The quotes are part of the text searched, so "\"not driving\"" cannot satisfy the match:
        // it contains driving but not "driving" with a quote right before it.
        Telemetry.published("data/driving-status", userId, "\"driving\"");

        // The notification's own actions send the other states.
        notification.actions[1].actionIntent.send();
        // The PendingIntent's broadcast is queued as well, so the looper is idled before the state
        // is read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals("passenger", state());
        assertFalse(smsReceiver().isDriving());
        assertNull(drivingNotification());

        status(DorleVoService.DRIVING);
        // DRIVING followed by NOT_DRIVING shows that the not-driving status undoes driving again
        // after the passenger step: state, SMS flag and notification all return to off.
        status(DorleVoService.NOT_DRIVING);
        assertEquals("not driving", state());
        assertFalse(smsReceiver().isDriving());
        assertNull(drivingNotification());
    }

    @Test
    public void notInCarStoresItsActivityAndPurgesDriving() throws Exception {
        Map<String, Object> inVehicle = new HashMap<>();
        inVehicle.put("type", "activity");
        inVehicle.put("activity", "In Vehicle");
        inVehicle.put("confidence", 95);
        inVehicle.put("timestamp", System.currentTimeMillis() - 1000);
        // The In Vehicle row is one second old, well inside the 60-second window that is listed
        // later. It is gone from that listing afterwards, which shows the Not in a Car action
        // purged it.
        service.sensorsDB.saveSensor(inVehicle);
        status(DorleVoService.DRIVING);

        drivingNotification().actions[0].actionIntent.send();
        shadowOf(app.getMainLooper()).idle();

        assertEquals("not driving", state());
        assertFalse(smsReceiver().isDriving());
        assertNull(drivingNotification());
        List<Map<String, Object>> activities = service.sensorsDB.listActivitiesSince(60_000L);
        assertEquals(1, activities.size());
        assertEquals("Not in Car", activities.get(0).get("activity"));
        // The stored confidence is 350, which is what the service writes for this manual activity.
        assertEquals(350, activities.get(0).get("confidence"));
        Telemetry.published("data/activity", userId, "Not in Car");
    }

    @Test
    public void settingsChangesActAsTheServiceSays() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // While driving is detected, the manual switch changes nothing.
        prefs.edit().putBoolean("dorlevo.driving.on", true).commit();
        shadowOf(app.getMainLooper()).idle();
        assertEquals("not driving", state());

        // The manual switch, already true since the step above, takes effect once detection is
        // off, so the state becomes "driving".
        prefs.edit().putBoolean("dorlevo.driving.detection", false).commit();
        shadowOf(app.getMainLooper()).idle();
        assertEquals("driving", state());
        prefs.edit().putBoolean("dorlevo.driving.on", false).commit();
        shadowOf(app.getMainLooper()).idle();
        assertEquals("not driving", state());

        // Each published wait comes right after its commit, so "start" has to arrive before the
        // simulator is turned off again.
        prefs.edit().putBoolean("dorlevo.driving.simulator", true).commit();
        Telemetry.published("data/simulator", userId, "start");
        prefs.edit().putBoolean("dorlevo.driving.simulator", false).commit();
        Telemetry.published("data/simulator", userId, "stop");
    }

    @Test
    public void itemsCarryTheSignedInUserAndThisDevice() throws Exception {
        // The device id is read from the same preferences the service uses, and it is null if it
        // was never written.
        String deviceId = PreferenceManager.getDefaultSharedPreferences(app).getString("dorlevo.device.id", null);
        assertEquals(deviceId, Telemetry.published("app/version", userId, "android").getString("deviceId"));

        // Log out, and another user signs in in the same process.
        new AuthenticationManager(app).logout();
        // The old service is destroyed before the new sign-in, so every later item comes from the
        // service started for the new user.
        service.onDestroy();
        TestServers.signInAndStartService(app);
        // The wait is keyed on the new user id, so it succeeds only when a version item carries
        // that user.
        Telemetry.published("app/version", AuthenticationManager.getUserId(app), "android");
    }
}
