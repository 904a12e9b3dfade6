/*
 * Turns activity-recognition results into plain maps and groups their activity labels.
 * activityToMapFunc wraps activityToMap so it can serve as an Rx mapping step. activityToMap keeps
 * only the most probable activity and passes it, with the result's time, to detectedActivityToMap.
 * That method converts the numeric type to one of the label constants through
 * activityTypeToString. isOnFoot and isOnWheels then test those labels.
 */
package co.dorlevo.android.util;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Func1;

public class ActivityRecognitionHelper {

    public static final String ACTIVITY_IN_VEHICLE = "In Vehicle";
    public static final String ACTIVITY_ON_BICYCLE = "On Bicycle";
    public static final String ACTIVITY_ON_FOOT = "On Foot";
    public static final String ACTIVITY_STILL = "Still";
    public static final String ACTIVITY_UNKNOWN = "Unknown";
    public static final String ACTIVITY_TILTING = "Tilting";
    public static final String ACTIVITY_WALKING = "Walking";
    public static final String ACTIVITY_RUNNING = "Running";
    public static final String ACTIVITY_UNEXPECTED = "Unexpected";

    /**
     * Each call returns a new Func1 instance, and that instance writes a debug log line for every
     * result it maps.
     */
    public static Func1<ActivityRecognitionResult, Map<String, Object>> activityToMapFunc() {
        return new Func1<ActivityRecognitionResult, Map<String, Object>>() {
            @Override
            public Map<String, Object> call(ActivityRecognitionResult activityRecognitionResult) {
                Log.debug(this.getClass().getName(), "activityToMap");
                return activityToMap(activityRecognitionResult);
            }
        };
    }

    public static Map<String, Object> activityToMap(ActivityRecognitionResult result) {
        // Only the single most probable activity is kept; the other candidate activities in the
        // result are dropped.
        return detectedActivityToMap(result.getMostProbableActivity(), result.getTime());
    }

    /**
     * Builds a map with exactly four keys: the given timestamp, the activity label, the confidence
     * as reported by the library, and a constant "type" of "activity". The capacity of 4 matches
     * that key count.
     */
    public static Map<String, Object> detectedActivityToMap(DetectedActivity activity, long timestamp) {
        Map<String, Object> map = new HashMap<>(4);

        map.put("timestamp", timestamp);
        map.put("activity", activityTypeToString(activity.getType()));
        map.put("confidence", activity.getConfidence());
        map.put("type", "activity");

        return map;
    }

    public static String activityTypeToString(int typeId) {
        // Example: a typeId equal to DetectedActivity.WALKING yields "Walking". Any id not listed
        // here yields "Unexpected", which differs from "Unknown"; "Unknown" is returned only for
        // the library's own UNKNOWN type.
        return (typeId == DetectedActivity.UNKNOWN) ? ACTIVITY_UNKNOWN :
                (typeId == DetectedActivity.IN_VEHICLE) ? ACTIVITY_IN_VEHICLE :
                        (typeId == DetectedActivity.ON_BICYCLE) ? ACTIVITY_ON_BICYCLE :
                                (typeId == DetectedActivity.ON_FOOT) ? ACTIVITY_ON_FOOT :
                                        (typeId == DetectedActivity.STILL) ? ACTIVITY_STILL :
                                                (typeId == DetectedActivity.TILTING) ? ACTIVITY_TILTING :
                                                        (typeId == DetectedActivity.RUNNING) ? ACTIVITY_RUNNING :
                                                                (typeId == DetectedActivity.WALKING) ? ACTIVITY_WALKING : ACTIVITY_UNEXPECTED;
    }

    /**
     * "On Foot", "Running" and "Walking" all count as on foot. "Still", "Tilting", "Unknown" and
     * "Unexpected" match neither this helper nor isOnWheels. A null label throws
     * NullPointerException.
     */
    public static boolean isOnFoot(String activity) {
        return activity.equals(ACTIVITY_ON_FOOT) || activity.equals(ACTIVITY_RUNNING) || activity.equals(ACTIVITY_WALKING);
    }

    public static boolean isOnWheels(String activity) {
        return activity.equals(ACTIVITY_IN_VEHICLE) || activity.equals(ACTIVITY_ON_BICYCLE);
    }
}
