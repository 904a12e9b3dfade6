/*
 * Stand-in for Play services' activity recognition result (not served here at the app's API; it
 * needs the Play services app on the device). A result reaches the app inside an intent, under the
 * extra EXTRA_RESULT; whoever plays the device's recognizer (a test, say) puts it there, and
 * ReactiveLocationProvider listens for broadcasts of ACTION_RESULT.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {
    public static final String ACTION_RESULT = "com.google.android.gms.location.ACTIVITY_RECOGNITION_RESULT";
    public static final String EXTRA_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;
    private final long time;
    private final long elapsedRealtimeMillis;

    /** Activities in any order (at least one); they are kept most confident first. */
    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        this.probableActivities = new ArrayList<>(probableActivities);
        this.probableActivities.sort((a, b) -> Integer.compare(b.getConfidence(), a.getConfidence()));
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_RESULT) instanceof ActivityRecognitionResult;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
    }

    public DetectedActivity getMostProbableActivity() {
        return probableActivities.get(0);
    }

    public List<DetectedActivity> getProbableActivities() {
        return Collections.unmodifiableList(probableActivities);
    }

    public long getTime() {
        return time;
    }

    public long getElapsedRealtimeMillis() {
        return elapsedRealtimeMillis;
    }
}
