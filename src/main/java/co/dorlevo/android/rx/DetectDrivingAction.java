/*
 * Reacts to each activity-recognition result by deciding whether the user has started or stopped
 * driving, and announces a change by broadcast. call() reads the stored driving state from
 * SensorsDatabase and checks a preference that can switch detection off. Depending on that state,
 * it then consults either the start or the stop strategy, each of which looks back over stored
 * activity rows. call() writes no state itself, so the stored state has to change elsewhere before
 * a later result takes the other branch.
 */
package co.dorlevo.android.rx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.dorlevo.android.database.SensorsDatabase;
import co.dorlevo.android.services.DorleVoService;
import co.dorlevo.android.util.ActivityRecognitionHelper;
import co.dorlevo.android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.Map;

import rx.functions.Action1;

public class DetectDrivingAction implements Action1<ActivityRecognitionResult>{

    public interface StartDrivingStrategy {
        boolean hasStartedDriving();
    }

    public interface StopDrivingStrategy {
        boolean hasStoppedDriving();
    }

    public static final String TAG = DetectDrivingAction.class.getName();
    private Context context;
    private StopDrivingStrategy stopDrivingStrategy;
    private StartDrivingStrategy startDrivingStrategy;
    private SensorsDatabase sensorsDB;
    private SharedPreferences prefs;


    /**
     * Decides from the single most probable activity the database reports for a time window. It
     * counts as started when that activity is In Vehicle over startMilliseconds, and as stopped
     * when it is anything else over stopMilliseconds. Matching ignores case, and a null answer
     * counts as stopped, never as started.
     */
    public static class GroupBySum implements StartDrivingStrategy, StopDrivingStrategy {

        SensorsDatabase sensorsDB;
        Long startMilliseconds;
        Long stopMilliseconds;

        public GroupBySum(SensorsDatabase sensorsDB, Long startMilliseconds, Long stopMilliseconds) {
            this.sensorsDB = sensorsDB;
            this.startMilliseconds = startMilliseconds;
            this.stopMilliseconds = stopMilliseconds;
        }

        @Override
        public boolean hasStartedDriving() {
            String probableActivity = sensorsDB.mostProbableActivity(startMilliseconds);
            return "In Vehicle".equalsIgnoreCase(probableActivity);
        }

        @Override
        public boolean hasStoppedDriving() {
            String probableActivity = sensorsDB.mostProbableActivity(stopMilliseconds);
            return !"In Vehicle".equalsIgnoreCase(probableActivity);
        }
    }

    /**
     * Decides from the run of individual activity rows the database lists, walked in the order it
     * returns them, rather than from one aggregate answer.
     */
    public static class ConsecutiveSignals implements StartDrivingStrategy, StopDrivingStrategy {

        SensorsDatabase sensorsDB;
        Long startMilliseconds;
        int confidenceThreshold;
        int consecutiveCount;

        public ConsecutiveSignals(SensorsDatabase sensorsDB, Long startMilliseconds, int confidenceThreshold, int consecutiveCount) {
            this.sensorsDB = sensorsDB;
            this.startMilliseconds = startMilliseconds;
            this.confidenceThreshold = confidenceThreshold;
            this.consecutiveCount = consecutiveCount;
        }

        @Override
        public boolean hasStartedDriving() {
            // Example with threshold 54 and count 4: rows In Vehicle at 60, 40, 70, 55, 80 give
            // counts 1, 1, 2, 3, 4, so the fifth row returns true. If the rows run out first, the
            // answer is false.
            int count = 0;
            for (Map<String, Object> data : sensorsDB.listActivitiesSince(startMilliseconds)) {
                String activity = (String) data.get("activity");
                // One row of any other activity before the count is reached settles the answer as
                // not started, whereas a low-confidence In Vehicle row only fails to add to the
                // count.
                if (!activity.equals("In Vehicle")) {
                    return false;
                }
                int confidence = (Integer) data.get("confidence");
                if (confidence >= confidenceThreshold) {
                    count++;
                }
                if (count >= consecutiveCount) {
                    return true;
                }
            }
            return false;
        }

        private enum Counting {ON_FOOT, NOT_ON_WHEELS};

        @Override
        public boolean hasStoppedDriving() {
            int count = 0;
            Counting counting = null;
            // Counts confident on-foot or not-on-wheels signals of the last five minutes; any on-wheels signal ends the check
            for (Map<String, Object> data : sensorsDB.listActivitiesSince(5 * SensorsDatabase.MINUTES)) {
                String activity = (String) data.get("activity");
                boolean onFoot = ActivityRecognitionHelper.isOnFoot(activity);
                boolean onWheels = ActivityRecognitionHelper.isOnWheels(activity);
                // On-foot rows need 3 above confidence 50, and other non-wheeled rows need 9 above
                // 35; switching kinds restarts the count. Example: on-foot 60 and 70 count 2, a
                // non-wheeled 40 resets and counts 1, and a following on-foot 80 resets again to
                // 1.
                if (onFoot) {
                    if (counting != Counting.ON_FOOT) {
                        counting = Counting.ON_FOOT;
                        count = 0;
                    }
                    int confidence = (Integer) data.get("confidence");
                    if (confidence > 50) {
                        count++;
                    }
                    if (count >= 3) {
                        return true;
                    }
                } else if (!onWheels) {
                    if (counting != Counting.NOT_ON_WHEELS) {
                        counting = Counting.NOT_ON_WHEELS;
                        count = 0;
                    }
                    int confidence = (Integer) data.get("confidence");
                    if (confidence > 35) {
                        count++;
                    }
                    if (count >= 9) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    public DetectDrivingAction(Context context, SensorsDatabase db) {
        this.context = context;
        this.sensorsDB = db;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        new GroupBySum(sensorsDB, 35 * SensorsDatabase.SECONDS, 6 * SensorsDatabase.MINUTES);
        // One ConsecutiveSignals instance serves both start and stop. Start needs 4 "In Vehicle"
        // rows at confidence 54 or more within a one-minute window, while stop ignores that window
        // and uses its own five-minute one.
        ConsecutiveSignals consecutiveSignals = new ConsecutiveSignals(sensorsDB, SensorsDatabase.MINUTES, 54, 4);
        startDrivingStrategy = consecutiveSignals;
        stopDrivingStrategy = consecutiveSignals;
    }

    @Override
    public void call(ActivityRecognitionResult activityRecognitionResult) {
        Log.debug(getClass().getName(), "detectDrivingAction");
        Long ts1 = System.currentTimeMillis();

        String currentActivity = ActivityRecognitionHelper.activityTypeToString(
                activityRecognitionResult.getMostProbableActivity().getType());

        // With no stored row, state stays null and is passed as is to SensorsDatabase.isDriving.
        Map<String, Object> stateMap = sensorsDB.getState(SensorsDatabase.STATE_KEY_DRIVING);
        String state = null;
        if (stateMap != null) {
            state = (String) stateMap.get("state");
        }

        Log.info(TAG, "current state = " + state + "; current activity = " + currentActivity);

        // Detection is on unless the dorlevo.driving.detection preference is set false; when it is
        // off, the result is only logged and timed.
        boolean detect = this.prefs.getBoolean("dorlevo.driving.detection", true);

        if (detect) {
            if (SensorsDatabase.isDriving(state)) {
                // The current-activity test comes first, so the strategy's database query runs
                // only when this result already points to a stop. The broadcast carries
                // NOT_DRIVING under the status extra.
                if (!currentActivity.equalsIgnoreCase(ActivityRecognitionHelper.ACTIVITY_IN_VEHICLE) && stopDrivingStrategy.hasStoppedDriving()) {
                    Intent i = new Intent("co.dorlevo.DRIVING_STATUS");
                    i.putExtra("status", DorleVoService.NOT_DRIVING);
                    this.context.sendBroadcast(i);
                }
            } else {
                if (currentActivity.equalsIgnoreCase(ActivityRecognitionHelper.ACTIVITY_IN_VEHICLE) && startDrivingStrategy.hasStartedDriving()) {
                    Intent i = new Intent("co.dorlevo.DRIVING_STATUS");
                    i.putExtra("status", DorleVoService.DRIVING);
                    this.context.sendBroadcast(i);
                }
            }
        }
        Long ts2 = System.currentTimeMillis();
        Log.info(TAG, "Activity Receiver: exec time = " + (ts2 - ts1) + " ms");
    }

}
