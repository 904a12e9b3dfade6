/*
 * Receives activity-recognition results delivered as intents and logs the most probable activity
 * and every candidate with its confidence. It then republishes the top activity in two ways: as a
 * broadcast intent carrying timestamp, activity name and confidence extras, and as an
 * ActivityEvent posted on the shared DorleVoBus. Intents that carry no recognition result are
 * ignored.
 */
package co.dorlevo.android.services;

import android.app.IntentService;
import android.content.Intent;

import co.dorlevo.android.event.ActivityEvent;
import co.dorlevo.android.util.ActivityRecognitionHelper;
import co.dorlevo.android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityRecognitionService extends IntentService {
  public static final String TAG = ActivityRecognitionService.class.getName();
  
  /**
   * IntentService requires a no-argument constructor, and the class name is also used as the
   * worker thread's name.
   */
  public ActivityRecognitionService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (ActivityRecognitionResult.hasResult(intent)) {
      ActivityRecognitionResult result =
          ActivityRecognitionResult.extractResult(intent);
      
      String type = getType(result.getMostProbableActivity().getType());
      int confidence = result.getMostProbableActivity().getConfidence();
      long time = result.getTime();
      Log.debug(TAG, time + "=> most probable activity: " + type + "; elapsed time: " + result.getElapsedRealtimeMillis() + " ms");
      for(DetectedActivity d : result.getProbableActivities()) {
        Log.debug(TAG, time + "=> a:" + getType(d.getType()) + "; c:" + d.getConfidence());
      }
      Intent i = new Intent("co.dorlevo.ACTIVITY_RECOGNITION_DATA");
      i.putExtra("timestamp", result.getTime());
      i.putExtra("activity", type);
      i.putExtra("confidence", confidence);
      sendBroadcast(i);

      // The event carries both the numeric type, which MovementMonitor compares against
      // DetectedActivity constants, and its string form.
      ActivityEvent event = new ActivityEvent(result.getTime(), result.getMostProbableActivity().getType(), getType(result.getMostProbableActivity().getType()), result.getMostProbableActivity().getConfidence());
      DorleVoBus.getBus().post(event);
    }
  }
  
  private String getType(int type) {
    return ActivityRecognitionHelper.activityTypeToString(type);
  }
}
