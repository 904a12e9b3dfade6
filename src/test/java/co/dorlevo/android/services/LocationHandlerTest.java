/*
 * Checks the "dorlevo.sensors.gps" preference while a signed-in DorleVoService runs. Turning it on
 * registers one GPS location request, built from the interval preferences read at that moment. A
 * fix from that request is published on "data/gps" for the user, and turning the setting off
 * removes the request. The second test shows that a setting already on when the service starts
 * also produces the request.
 */
package co.dorlevo.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import co.dorlevo.android.TestServers;
import co.dorlevo.android.app.AuthenticationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The "dorlevo.sensors.gps" setting while DorleVoService runs. */
@RunWith(RobolectricTestRunner.class)
public class LocationHandlerTest {

    @Test
    public void gpsSettingStartsAndStopsFixesToTheCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestServers.signedInService(app);
        String userId = AuthenticationManager.getUserId(app);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // No request exists before the setting is on, so the counts below come only from the
        // switch.
        assertEquals(0, gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());

        // The intervals are read again with the switch.
        prefs.edit().putString("dorlevo.sensors.gps.time_interval", "5000")
                .putString("dorlevo.sensors.gps.distance_interval", "2.5").commit();
        // Changing the intervals alone registers nothing; they are used only when the switch is
        // turned on.
        assertEquals(0, gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());
        prefs.edit().putBoolean("dorlevo.sensors.gps", true).commit();
        assertEquals(1, gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());
        // The interval preferences are strings: "5000" becomes 5000 ms between updates and "2.5" a
        // 2.5-metre minimum distance.
        assertEquals(5000, gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        // A delta of 0 is exact enough here because 2.5 is exactly representable as a float.
        assertEquals(2.5f, gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-73.25);
        fix.setSpeed(12.5f);
        fix.setTime(1700000000000L);
        gps.simulateLocation(fix);
        // The item is matched on its longitude text; the latitude, speed and timestamp checks that
        // follow confirm the whole fix was copied.
        JSONObject item = Telemetry.published("data/gps", userId, "-73.25");
        assertEquals(45.5, item.getDouble("latitude"), 0);
        assertEquals(12.5, item.getDouble("speed"), 0);
        assertEquals(1700000000000L, item.getLong("timestamp"));

        prefs.edit().putBoolean("dorlevo.sensors.gps", false).commit();
        // Turning the setting off leaves no legacy GPS request.
        assertTrue(gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void gpsResumesWhenTheServiceStartsWithTheSettingOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The setting is committed before the service starts, so the request must come from the
        // service's startup, not from a preference change.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dorlevo.sensors.gps", true).commit();
        TestServers.signedInService(app);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE));
        assertEquals(1, gps.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
