package co.dorlevo.android.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.database.SensorsDatabase;
import co.dorlevo.android.util.ActivityRecognitionHelper;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and stop rules of driving detection, one result at a time. */
@RunWith(RobolectricTestRunner.class)
public class DetectDrivingActionTest {
    private static final int IN_VEHICLE = DetectedActivity.IN_VEHICLE, ON_FOOT = DetectedActivity.ON_FOOT,
            WALKING = DetectedActivity.WALKING, STILL = DetectedActivity.STILL;
    private Application app;
    private SensorsDatabase db;
    private DetectDrivingAction action;
    private long time = System.currentTimeMillis() - 40_000;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = new SensorsDatabase(DorleVoApplication.getApplicationComponent().manager());
        action = new DetectDrivingAction(app, db);
    }

    /**
     * One result, each a little later than the last, stored and then judged as
     * ActivityRecognitionCommand does; gives the DRIVING_STATUS sent, or null for none.
     */
    private Integer feed(int type, int confidence) {
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(type, confidence)), time += 100, 0);
        db.saveSensor(ActivityRecognitionHelper.activityToMap(result));
        shadowOf(app).clearBroadcastIntents();
        action.call(result);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        if (sent.isEmpty()) {
            return null;
        }
        assertEquals("co.dorlevo.DRIVING_STATUS", sent.get(0).getAction());
        return sent.get(0).getIntExtra("status", -1);
    }

    private void feedNone(int type, int confidence, int times) {
        for (int i = 0; i < times; i++) {
            assertNull(feed(type, confidence));
        }
    }

    @Test
    public void startNeedsFourConfidentInVehicleResultsWithNothingElseBetween() {
        feedNone(IN_VEHICLE, 80, 2);
        feedNone(STILL, 90, 1);
        // Below 54 does not count, and the Still result is within the newest four.
        feedNone(IN_VEHICLE, 53, 1);
        feedNone(IN_VEHICLE, 80, 3);
        assertEquals(Integer.valueOf(1), feed(IN_VEHICLE, 80));

        // While driving, more In Vehicle results send nothing.
        db.saveState("driving", "driving");
        feedNone(IN_VEHICLE, 80, 1);
    }

    @Test
    public void detectionSwitchedOffSendsNothing() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dorlevo.driving.detection", false).commit();
        feedNone(IN_VEHICLE, 90, 5);
    }

    @Test
    public void stopNeedsAnUnbrokenRunOfOnFootOrOfOtherNotOnWheelsResults() {
        db.saveState("driving", "driving");
        feedNone(IN_VEHICLE, 80, 1);
        // 50 is not above the on-foot threshold; a Still result breaks the on-foot run.
        feedNone(ON_FOOT, 50, 1);
        feedNone(WALKING, 60, 2);
        feedNone(STILL, 90, 1);
        feedNone(ON_FOOT, 60, 2);
        assertEquals(Integer.valueOf(0), feed(WALKING, 60));

        db.saveState("driving", "driving");
        feedNone(IN_VEHICLE, 80, 1);
        // Other not-on-wheels results need nine above 35.
        feedNone(STILL, 35, 1);
        feedNone(STILL, 40, 8);
        assertEquals(Integer.valueOf(0), feed(STILL, 40));
    }
}
