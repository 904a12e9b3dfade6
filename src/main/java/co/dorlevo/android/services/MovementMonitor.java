/*
 * Decides whether the device is driving from two inputs: fused-location fixes, fed into a
 * 20-minute moving average of speed, and activity events received on DorleVoBus. Each new fix or
 * event calls execute, which scores only the transition out of the current status. Once a score
 * passes its threshold, execute flips status and switches the location request between a frequent
 * driving profile and a sparser non-driving one. It then records the change with the collector
 * under "data/status" and broadcasts it. Preferences set the time windows and speed thresholds
 * used in scoring.
 */
package co.dorlevo.android.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import co.dorlevo.android.event.ActivityEvent;
import co.dorlevo.android.util.Log;
import co.dorlevo.android.util.MovingAverageSpeed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MovementMonitor extends AbstractSensorHandler
  implements LocationListener,
  GoogleApiClient.ConnectionCallbacks,
  GoogleApiClient.OnConnectionFailedListener {

  public static final String TAG = MovementMonitor.class.getName();

  public static final int NOT_DRIVING = 0;
  public static final int DRIVING = 1;
  public static final int SECOND = 1000;
  public static final int MINUTE = SECOND * 60;
  private int status = NOT_DRIVING;//start not-driving
  private long drivingMinTime;
  private long drivingMaxTime;
  private double drivingSpeed;
  private long notDrivingMaxTime;
  private long notDrivingMinTime;
  private double notDrivingSpeed;
  private MovingAverageSpeed movingAverageSpeed = new MovingAverageSpeed(20 * MINUTE);
  private LocationRequest locationRequest = new LocationRequest();
  private ActivityEvent currentActivity;
  private GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();

  public MovementMonitor(Collector c, Context ctx) {
    super(c,ctx);

    getAndReadPreferences();
    // Registering on the bus last means activity events arrive only after preferences and the
    // location request are set.
    DorleVoBus.getBus().register(this);
  }

  @Subscribe
  public void receiveActivity(ActivityEvent event) {
    currentActivity = event;
    execute();
  }

  @Override
  protected void readPreferences(SharedPreferences prefs) {
    // Times are stored as minute counts in string preferences and converted to milliseconds, and
    // each window is one minute wide; for example, the default driving time of 5 gives a window
    // from 300000 to 360000 ms.
    drivingMinTime = Integer.parseInt(prefs.getString("dorlevo.collection.driving.time", "5"))*MINUTE;
    drivingMaxTime = drivingMinTime+MINUTE;
    drivingSpeed = Double.parseDouble(prefs.getString("dorlevo.collection.driving.speed", "16.0"));
    notDrivingMinTime = Integer.parseInt(prefs.getString("dorlevo.collection.not_driving.time", "15"))*MINUTE;
    notDrivingMaxTime = notDrivingMinTime+MINUTE;
    notDrivingSpeed = Double.parseDouble(prefs.getString("dorlevo.collection.not_driving.speed", "8.0"));
    // This only changes the request object; the fused provider sees it after resetUpdates or on
    // the next connection.
    updateLocationRequest();
  }

  protected void updateLocationRequest() {
    // Driving asks for a fix every 15 s, no faster than every 10 s, after 1 m of movement;
    // otherwise every 30 s, no faster than 15 s, after 50 m.
    if (status==DRIVING) {
      locationRequest.setFastestInterval(SECOND * 10);
      locationRequest.setInterval(SECOND * 15);
      locationRequest.setSmallestDisplacement(1);
    } else {
      locationRequest.setFastestInterval(SECOND * 15);
      locationRequest.setInterval(SECOND * 30);
      locationRequest.setSmallestDisplacement(50);
    }
  }

  protected void resetUpdates() {
    // Removing and then re-requesting swaps in the current request; while disconnected nothing
    // happens, and onConnected later uses the current request.
    if (mGoogleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
      LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }
  }

  @Override
  protected void onStart() {
    mGoogleApiClient.connect();
  }


  @Override
  protected void onStop() {
    // TODO: Need try-catch finally here?
    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    mGoogleApiClient.disconnect();
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Updates begin only once the client connects, using the profile that matches the status at
    // that moment.
    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  @Override
  public void onLocationChanged(Location location) {
    // The fix's own time is used as the sample time, so averaging windows follow fix times rather
    // than arrival times.
    movingAverageSpeed.push(location.getTime(), location.getLatitude(), location.getLongitude());
    Log.debug(TAG+"#onLocationChanged", "status = "+status);
    Log.debug(TAG+"#onLocationChanged", "drivingSpeed = "+drivingSpeed);
    Log.debug(TAG+"#onLocationChanged", "movingAverageSpeed.size() = "+movingAverageSpeed.size());
    Log.debug(TAG+"#onLocationChanged", "movingAverageSpeed.duration() = "+movingAverageSpeed.duration());
    execute();
  }

  public boolean isActivityDriving() {
    // Requires an in-vehicle event with confidence of at least 90.
    return currentActivity!=null && currentActivity.activityType==DetectedActivity.IN_VEHICLE && currentActivity.confidence>=90;
  }

  /**
   * Each threshold on the average over the driving window adds 50: at half, at full and at one and
   * a half times drivingSpeed. For example, with drivingSpeed 16 and an average of 20, the score
   * is 50 + 50 = 100 with no activity, which already switches status in execute.
   */
  public long scoreDriving() {
    int score = 0;
    double average = movingAverageSpeed.averageSpeed(drivingMinTime, drivingMaxTime);
    Log.debug(TAG, "movingAverageSpeed.average("+drivingMinTime+","+drivingMaxTime+") = "+average);

    if (average>=(drivingSpeed/2))
      score+=100/2;

    if (average>=drivingSpeed)
      score+=100/2;

    if (average>=(drivingSpeed*1.5))
      score+=100/2;

    // implausibly high speeds lower the score
    if (average>=(int)(60*2.25))
      score-=100/2;

    // The casts give 135 and 160 (160.2 truncated), so an average of 160 or more loses 100 in
    // total.
    if (average>=(int)(60*2.67))
      score-=100/2;

    if (currentActivity!=null && currentActivity.activityType==DetectedActivity.IN_VEHICLE) {
      // Any in-vehicle event adds its confidence; for example, 90 plus the 50 for half of
      // drivingSpeed gives 140.
      score+=(currentActivity.confidence);
    }

    return score;
  }

  /**
   * The score is at most 100, made up of 25 plus up to 25 scaled by confidence for a non-vehicle
   * activity, 25 if the 1-to-2-minute average is at most notDrivingSpeed, and 50 if the
   * not-driving window average is below it. With no activity event, the two speed checks alone
   * give 75.
   */
  public long scoreNotDriving() {
    long score = 0;
    double average = movingAverageSpeed.averageSpeed(notDrivingMinTime, notDrivingMaxTime);
    Log.debug(TAG, "movingAverageSpeed.average("+notDrivingMinTime+","+notDrivingMaxTime+") = "+average);

    // Not in a vehicle
    if (currentActivity!=null && currentActivity.activityType!=DetectedActivity.IN_VEHICLE) {
      score+=25; // Raw score
      // Dividing by 100.0 keeps the fraction, and += truncates the sum to long, so a confidence of
      // 90 adds 22.
      score+=25*(currentActivity.confidence/100.0); // Confidence score
    }

    double min2Average = movingAverageSpeed.averageSpeed(1*MINUTE, 2*MINUTE);
    if (min2Average<=notDrivingSpeed)
      score+=25;

    if (average<notDrivingSpeed)
      score+=100-25-25;

    return score;
  }

  public void execute() {
    // Leaving driving needs a scoreNotDriving of 70 or more, while entering it needs a
    // scoreDriving of 100 or more. The profile is updated before resetUpdates so that the
    // re-request uses it.
    if (status==NOT_DRIVING) {
      long score = scoreDriving();
      Log.debug(TAG, "Driving Score: "+score);
      if (score>=100) {
        status = DRIVING;
        updateLocationRequest();
        resetUpdates();
        Map<String, Object> item = new HashMap<String, Object>();
        // The recorded timestamp is the wall-clock time of the decision, not the time of the
        // triggering fix.
        item.put("timestamp", new Date().getTime());
        item.put("status", "driving");
        collector.collect("data/status", item);
        Intent i = new Intent("co.dorlevo.DRIVING_STATUS");
        // The extra holds the new status as the int DRIVING or NOT_DRIVING.
        i.putExtra("status", status);
        context.sendBroadcast(i);
      }
    } else if (status==DRIVING) {
      if (scoreNotDriving()>=70) {
        status = NOT_DRIVING;
        updateLocationRequest();
        resetUpdates();
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("timestamp", new Date().getTime());
        item.put("status", "not driving");
        collector.collect("data/status", item);
        Intent i = new Intent("co.dorlevo.DRIVING_STATUS");
        i.putExtra("status", status);
        context.sendBroadcast(i);
      }
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.warn(TAG+"#onConnectionFailed", "Connection with LocationClient failed.");
  }

  private class Threshold {
    public float speed;
    public int time;

    public Threshold(float speed, int time) {
      this.speed = speed;
      this.time = time;
    }
  }

}
