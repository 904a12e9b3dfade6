package co.dorlevo.android.database;

import static co.dorlevo.android.database.SensorsDatabase.MINUTES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.dorlevo.android.app.DorleVoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14, J17: driving state and activity readings in the sensors database. */
@RunWith(RobolectricTestRunner.class)
public class SensorsDatabaseTest {
    private SensorsDatabase db;
    private long now;

    @Before
    public void setUp() throws Exception {
        // As ApplicationModule provides it, over the component's Manager.
        db = new SensorsDatabase(DorleVoApplication.getApplicationComponent().manager());
        now = System.currentTimeMillis();
    }

    /** A reading as ActivityRecognitionHelper maps it, agoMillis before now. */
    private void activity(String activity, int confidence, long agoMillis) {
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", now - agoMillis);
        map.put("activity", activity);
        map.put("confidence", confidence);
        map.put("type", "activity");
        db.saveSensor(map);
    }

    private List<String> activities(long sinceMillis) {
        List<String> list = new ArrayList<>();
        for (Map<String, Object> doc : db.listActivitiesSince(sinceMillis)) {
            list.add(doc.get("activity") + "@" + doc.get("confidence"));
        }
        return list;
    }

    @Test
    public void drivingStateIsSeededOnceAndKeptAcrossRestarts() throws Exception {
        assertEquals(SensorsDatabase.STATE_NOT_DRIVING, db.getState(SensorsDatabase.STATE_KEY_DRIVING).get("state"));
        assertNull(db.getState("trip"));

        db.saveState(SensorsDatabase.STATE_KEY_DRIVING, SensorsDatabase.STATE_DRIVING);
        SensorsDatabase restarted = new SensorsDatabase(DorleVoApplication.getApplicationComponent().manager());
        Map<String, Object> state = restarted.getState(SensorsDatabase.STATE_KEY_DRIVING);
        assertEquals(SensorsDatabase.STATE_DRIVING, state.get("state"));
        assertEquals(1, restarted.size());
    }

    @Test
    public void sizesAndPurgesFollowTheTimeWindows() {
        activity("Still", 50, 20 * MINUTES);
        activity("In Vehicle", 80, 10 * MINUTES);
        activity("In Vehicle", 90, MINUTES);
        activity("On Foot", 70, 2 * MINUTES);

        assertEquals(5, db.size()); // with the driving state document
        assertEquals(2, db.sizeOlderThan(5 * 60));
        assertEquals(0, db.sizeOlderThan(60 * 60));

        db.purgeSensorDocumentsOlderThan(15 * MINUTES);
        assertEquals(List.of("In Vehicle@90", "On Foot@70", "In Vehicle@80"), activities(30 * MINUTES));
        db.purgeDrivingDocuments();
        assertEquals(List.of("On Foot@70"), activities(30 * MINUTES));
        assertEquals(2, db.size());
        assertEquals(SensorsDatabase.STATE_NOT_DRIVING, db.getState(SensorsDatabase.STATE_KEY_DRIVING).get("state"));
    }

    @Test
    public void activitiesInTheWindowGiveListStatsAndTheMostProbableOne() {
        assertNull(db.mostProbableActivity(5 * MINUTES));
        assertEquals(List.of(), db.activityStatsSince(5 * MINUTES));

        activity("Tilting", 100, 30 * 1000);
        activity("Tilting", 100, 40 * 1000);
        activity("In Vehicle", 40, 50 * 1000);
        activity("On Foot", 60, 60 * 1000);
        activity("In Vehicle", 30, 70 * 1000);
        activity("On Foot", 99, 10 * MINUTES);

        assertEquals(List.of("Tilting@100", "Tilting@100", "In Vehicle@40", "On Foot@60", "In Vehicle@30"),
                activities(5 * MINUTES));
        assertEquals("In Vehicle", db.mostProbableActivity(5 * MINUTES));
        assertEquals("On Foot", db.mostProbableActivity(65 * 1000L));

        List<?> stats = db.activityStatsSince(5 * MINUTES);
        assertEquals(3, stats.size());
        assertEquals(Map.of("activity", "In Vehicle", "count", 2, "scoreSum", 70L, "scoreProduct", 0.4f * 0.3f), stats.get(0));
        assertEquals(Map.of("activity", "Tilting", "count", 2, "scoreSum", 200L, "scoreProduct", 1f), stats.get(2));
    }
}
