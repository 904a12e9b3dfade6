/*
 * Feeds ActivityRecognitionResult broadcasts to a signed-in DorleVoService and follows what they
 * cause. Four in-vehicle results switch the state to "driving" and post notification 1000, and
 * three on-foot results switch both back. Each result is stored once, newest first, and a
 * 20-minute-old reading is purged. The collector then delivers all seven results to the broker as
 * the Robolectric clock advances, and stopping activityRecognitionCommand unregisters the result
 * receiver. The helper's time field makes every result later than the one before.
 */
package co.dorlevo.android.services;

import static co.dorlevo.android.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import co.dorlevo.android.TestServers;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Activity results reaching the running service are stored, sent and decide driving. */
@RunWith(RobolectricTestRunner.class)
public class DrivingDetectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The start is 30 seconds in the past and each result adds 100 ms, so the seven timestamps
     * rise strictly from start+100 to start+700 and all stay before now.
     */
    private long time = System.currentTimeMillis() - 30_000;

    /** The recognizer's broadcast of one result, each a little later than the last. */
    private void recognized(int type, int confidence) {
        ActivityRecognitionResult result = new ActivityRecognitionResult(Arrays.asList(
                new DetectedActivity(type, confidence), new DetectedActivity(DetectedActivity.TILTING, 100 - confidence)),
                time += 100, 0);
        app.sendBroadcast(new Intent(ActivityRecognitionResult.ACTION_RESULT)
                .putExtra(ActivityRecognitionResult.EXTRA_RESULT, result));
    }

    /** The activity items the broker got from the collector for this test's user. */
    private List<JSONObject> sentFor(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (String payload : TestServers.received("data/activity")) {
            try {
                JSONObject item = new JSONObject(payload);
                // The broker's list can hold items of other users, so only those whose userId
                // matches are kept, in the order the broker received them.
                if (userId.equals(item.optString("userId"))) {
                    list.add(item);
                }
            } catch (JSONException e) {
                // A payload that is not JSON fails the test instead of being skipped.
                throw new AssertionError(e);
            }
        }
        return list;
    }

    private String state(DorleVoService service) {
        return (String) service.sensorsDB.getState("driving").get("state");
    }

    @Test
    public void resultsAreStoredSentAndSwitchDrivingOnAndOff() throws Exception {
        DorleVoService service = TestServers.signedInService(app);
        String userId = PreferenceManager.getDefaultSharedPreferences(app).getString("dorlevo.user.id", null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Object> old = new HashMap<>();
        // Twenty minutes old, so it still falls inside the one-hour listing below; its absence
        // there shows it was purged.
        old.put("timestamp", System.currentTimeMillis() - 20 * 60_000L);
        old.put("activity", "Still");
        old.put("confidence", 90);
        old.put("type", "activity");
        service.sensorsDB.saveSensor(old);
        // A broadcast sent before any receiver is registered is not delivered to it, so the
        // results wait until the service has registered for ACTION_RESULT.
        idleUntil(() -> !shadowOf(app).getReceiversForIntent(new Intent(ActivityRecognitionResult.ACTION_RESULT)).isEmpty());

        for (int i = 0; i < 4; i++) {
            recognized(DetectedActivity.IN_VEHICLE, 80);
        }
        // idleUntil keeps running the looper until the predicate holds.
        idleUntil(() -> "driving".equals(state(service)));
        assertNotNull(shadowOf(notifications).getNotification(1000));

        for (int i = 0; i < 3; i++) {
            recognized(DetectedActivity.ON_FOOT, 70);
        }
        idleUntil(() -> "not driving".equals(state(service)));
        assertNull(shadowOf(notifications).getNotification(1000));

        // Each result stored once, the 20-minute-old reading purged.
        List<String> stored = new ArrayList<>();
        // The rows come back newest first: the three on-foot results precede the four in-vehicle
        // ones.
        for (Map<String, Object> row : service.sensorsDB.listActivitiesSince(60 * 60_000L)) {
            stored.add(row.get("activity") + "@" + row.get("confidence"));
        }
        assertEquals(Arrays.asList("On Foot@70", "On Foot@70", "On Foot@70",
                "In Vehicle@80", "In Vehicle@80", "In Vehicle@80", "In Vehicle@80"), stored);

        // The collector sends every second of the (Robolectric) clock.
        idleUntil(() -> {
            // Each poll advances the Robolectric clock one second, so the collector's periodic
            // send gets its chance to run; 7 is the four in-vehicle plus the three on-foot
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return sentFor(userId).size() == 7;
        });
        // Index 6 is the last item sent, the final on-foot result.
        JSONObject last = sentFor(userId).get(6);
        assertEquals("On Foot", last.getString("activity"));
        assertEquals(70, last.getInt("confidence"));
        assertEquals(time, last.getLong("timestamp"));
        // probableActivities keeps the result's order, so index 1 is the TILTING entry.
        assertEquals("Tilting", last.getJSONArray("probableActivities").getJSONObject(1).getString("activity"));

        // Stopping the command ends the recognizer's updates as well.
        service.activityRecognitionCommand.stop();
        // The receiver goes away only after the looper runs, hence the wait rather than a direct
        // check.
        idleUntil(() -> shadowOf(app).getReceiversForIntent(new Intent(ActivityRecognitionResult.ACTION_RESULT)).isEmpty());
    }
}
