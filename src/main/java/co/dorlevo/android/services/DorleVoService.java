/*
 * Runs a long-lived started service that tracks whether the user is driving and reacts to it.
 * onCreate injects dependencies, reads settings, configures the collector, registers receivers and
 * reports version and driving status; onStartCommand then starts activity recognition and the
 * rules mediator. Driving status arrives as a "co.dorlevo.DRIVING_STATUS" broadcast whose status
 * extra sets the stored state, the notification, the SMS receiver's driving flag and a status
 * report to the collector. Preference changes are applied live through the shared-preference
 * listener, and onDestroy unregisters that listener and the three receivers.
 */
package co.dorlevo.android.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import co.dorlevo.android.Manifest;
import co.dorlevo.android.R;
import co.dorlevo.android.app.MainActivity;
import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.commands.ActivityRecognitionCommand;
import co.dorlevo.android.commands.LocationCommand;
import co.dorlevo.android.database.SensorsDatabase;
import co.dorlevo.android.util.Analytics;
import co.dorlevo.android.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Implements the preference-change listener so it can register itself in onCreate and unregister
 * in destroyService.
 */
public class DorleVoService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Values of the "status" extra in driving-status broadcasts, sent by
   * sendDrivingBroadcastFromPreferences and the notification actions and handled by
   * statusReceiver.
   */
  public final static int NOT_DRIVING = 0;
  public final static int DRIVING = 1;
  public final static int PASSENGER = 2;
  /**
   * Private because only the "Not in a Car" notification action sends it; statusReceiver treats it
   * as not driving plus a correction of recorded data.
   */
  private final static int DRIVING_FALSE_POSITIVE = 10;

  public static final String API_KEY = "YOUR_API_KEY";
  public static final String SENSORS_DB = "sensors";

  public static final String TAG = DorleVoService.class.getName();

  /**
   * Package-private, not private, because the members injector in this package assigns these four
   * fields directly.
   */
  @Inject SensorsDatabase sensorsDB;
  @Inject Context context;
  @Inject LocationCommand locationCommand;

  @Inject Collector collector;

  SharedPreferences prefs;
  private BroadcastReceiver statusReceiver;
  private BroadcastReceiver dismissNotificationReceiver;
  private HandlerThread serviceThread;
  private SmsReceiver smsReceiver;
  RulesMediator rulesMediator;

  ActivityRecognitionCommand activityRecognitionCommand;
  CalendarEventRunner calendarEventRunner;
  BatteryHandler batteryHandler;
  AccelerometerHandler accelerometerHandler;
  LocationHandler locationHandler;
  FusedLocationHandler fusedLocationHandler;


  @Override
  public void onCreate() {
    super.onCreate();

    // Must run first: every later step uses context, collector or sensorsDB, which stay null until
    // the application component injects them.
    DorleVoApplication.getApplicationComponent().inject(this);

    Log.info(TAG, "onCreate");
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.registerOnSharedPreferenceChangeListener(this);

    prefs.getString("dorlevo.mqtt.hostname", "mqtt.example");
    prefs.getString("dorlevo.mqtt.username", "mqtt");
    prefs.getString("dorlevo.mqtt.password", "PASSWORD_PLACEHOLDER");
    prefs.getString("dorlevo.vehicle.vin", "1234");
    String userId = prefs.getString("dorlevo.user.id", "");
    String userToken = prefs.getString("dorlevo.user.token", "");
    String userName = prefs.getString("dorlevo.user.name", "");
    String userEmail = prefs.getString("dorlevo.user.email", "");

    // Stored as a string with default "5"; a non-numeric value makes parseLong throw, which aborts
    // onCreate.
    Long calendarPollPeriod = Long.parseLong(prefs.getString("dorlevo.calendar.pollPeriod", "5"));

    // The device id is read from ANDROID_ID only when none is stored, then cached in preferences
    // so later starts reuse the stored value.
    String deviceId = prefs.getString("dorlevo.device.id", null);
    if(deviceId == null)  {
      deviceId = Settings.Secure.getString(this.context.getContentResolver(),
          Settings.Secure.ANDROID_ID);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("dorlevo.device.id", deviceId);
      editor.apply();
    }
    // User id and device id are handed to the collector before the first poll and collect calls
    // below.
    collector.setUserAuth(userId);
    collector.setDeviceId(deviceId);

    // Stored as a string and multiplied by 1000 before reaching poll, so the default "1" passes
    // 1000; onSharedPreferenceChanged repeats the same scaling when the setting changes.
    int sensorsPollTime = Integer.parseInt(prefs.getString("dorlevo.sensors.collection_frequency", "1"));

    collector.poll(sensorsPollTime * 1000);
    collectVersionInfo();

    activityRecognitionCommand = new ActivityRecognitionCommand(context, sensorsDB);
    rulesMediator = new RulesMediator();

    // Creates smsReceiver, so it must precede the setter calls below, which would otherwise
    // dereference null.
    initializeReceivers();

    smsReceiver.setApiKey(API_KEY);
    smsReceiver.setUserToken(userToken);
    smsReceiver.setUserId(userId);
    smsReceiver.setName(userName);
    smsReceiver.setEmail(userEmail);
    calendarEventRunner = new CalendarEventRunner(context, collector, calendarPollPeriod);
    locationHandler = new LocationHandler(collector, context);
    // Location tracking starts only when the GPS setting is true; it defaults to off.
    if (prefs.getBoolean("dorlevo.sensors.gps", false)) {
      locationHandler.start();
    }
    // Reports the stored driving state at startup, so the collector gets a status before any
    // broadcast arrives.
    collectDrivingStatus();
  }



    /*
     * START_STICKY is used for services that are explicitly started and stopped as needed.
     * START_NOT_STICKY or START_REDELIVER_INTENT are used for services that should only run while
     * executing commands sent to onStartCommand().
     */

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.debug(TAG, "onStartCommand");
    // Runs on every start request; rulesMediator.start ignores repeat calls through its started
    // flag.
    activityRecognitionCommand.start();
    rulesMediator.start();

    return START_STICKY;
  }

  @Override
  public void onLowMemory() {
    Log.info(TAG, "onLowMemory()");
  }

  @Override
  public void onTrimMemory(int level) {
    Log.info(TAG, "onTrimMemory()");
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.info(TAG, "onUnbind()");
    return super.onUnbind(intent);
  }


  @Override
  public void onDestroy() {
    destroyService();
  }

  /**
   * Unregisters everything registered in onCreate; unregisterReceiver throws for a receiver that
   * was never registered, so this relies on onCreate having completed.
   */
  private void destroyService() {
    Log.info(TAG, "onDestroy");
    collector.destroy();
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    unregisterReceiver(statusReceiver);
    unregisterReceiver(dismissNotificationReceiver);
    unregisterReceiver(smsReceiver);
    rulesMediator.stop();
    // Runs after smsReceiver is unregistered and only clears its driving flag.
    stopDataCollection();
  }

  /**
   * Starting or stopping collection here only toggles the SMS receiver's driving flag;
   * statusReceiver calls these on each status change.
   */
  public void startDataCollection() {
    smsReceiver.setDriving(true);
  }

  public void stopDataCollection() {
    smsReceiver.setDriving(false);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind; the service is only started.
    return null;
  }

  private void initializeReceivers() {
    smsReceiver = new SmsReceiver(context);
    // Seeds the flag from the persisted state, so a restart during a drive keeps SMS handling in
    // driving mode.
    smsReceiver.setDriving(getDrivingState().equals("driving"));
    IntentFilter smsFilter = new IntentFilter();
    smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
    registerReceiver(smsReceiver, smsFilter);

    statusReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Each branch persists the state under the "driving" key, then brings the notification,
        // dismiss alarm and SMS flag into line with it.
        int state = intent.getExtras().getInt("status");
        if (state == DRIVING) {
          sensorsDB.saveState("driving", "driving");

          String notificationMessage = context.getResources().getString(R.string.notification_driving_message);
          // Ongoing and heads-up: the notification cannot be swiped away, and issueNotification
          // schedules the alarm that later downgrades it.
          issueNotification(notificationMessage, true, true);
          Analytics.logEvent("Driving");
          startDataCollection();

        } else if (state == NOT_DRIVING) {
          sensorsDB.saveState("driving", "not driving");
          cancelNotification();
          stopDataCollection();

        } else if (state == PASSENGER) {
          sensorsDB.saveState("driving", "passenger");
          cancelNotification();
          // Cancels a pending heads-up downgrade, so the alarm cannot re-post the notification
          // that was just removed.
          cancelAlarmPendingIntent();
          Analytics.logEvent("Passenger");
          stopDataCollection();

        } else if (state == DRIVING_FALSE_POSITIVE) {
          // A false positive is stored as plain "not driving"; the steps below replace the wrong
          // detection in recorded data.
          sensorsDB.saveState("driving", "not driving");
          cancelNotification();
          cancelAlarmPendingIntent();
          Analytics.logEvent("Driving False Positive");
          stopDataCollection();

          // Let's set a fake activity not in car to override bad data
          long timestamp = System.currentTimeMillis();
          Map<String, Object> stopVehicleNotInCar = new HashMap<>(4);

          stopVehicleNotInCar.put("timestamp", timestamp);
          stopVehicleNotInCar.put("activity", "Not in Car");
          stopVehicleNotInCar.put("confidence", 350);
          stopVehicleNotInCar.put("type", "activity");

          collector.collect("data/activity", stopVehicleNotInCar);

          sensorsDB.saveSensor(stopVehicleNotInCar);
          sensorsDB.purgeDrivingDocuments();
        }

        // Runs for every status, including unrecognised values, which change nothing else and only
        // re-report the stored state.
        collectDrivingStatus();
      }
    };

    IntentFilter statusFilter = new IntentFilter();
    statusFilter.addAction("co.dorlevo.DRIVING_STATUS");
    // Only senders holding the app's signature permission reach it: the app itself and its
    // notification actions.
    registerReceiver(statusReceiver, statusFilter, Manifest.permission.DRIVING_STATUS, null);

    // Fired by the alarm set in issueNotification 5000 ms after a heads-up post; it re-posts under
    // the same notification id with headsUp false, replacing it at default priority without
    // scheduling another alarm.
    dismissNotificationReceiver =  new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String notificationMessage = context.getResources().getString(R.string.notification_driving_message);
        issueNotification(notificationMessage, true, false);
      }
    };

    IntentFilter dismissNotificationFilter = new IntentFilter("co.dorlevo.DISMISS_HEADS_UP_NOTIFICATION");
    // Registered without a permission, unlike the status receiver.
    registerReceiver(dismissNotificationReceiver, dismissNotificationFilter);
  }

  /**
   * Falls back to "not driving" when nothing is stored; initializeReceivers compares the result
   * with "driving".
   */
  private String getDrivingState() {
    Map<String, Object> stateMap = sensorsDB.getState("driving");
    String state = "not driving";

    if (stateMap != null) {
      state = (String) stateMap.get("state");
    }
    return state;
  }

  /**
   * Reads the state the same way as getDrivingState and sends it with the current time under
   * "data/driving-status".
   */
  private void collectDrivingStatus() {
    Map<String, Object> stateMap = sensorsDB.getState("driving");
    String state = "not driving";

    if (stateMap != null) {
      state = (String) stateMap.get("state");
    }
    Map<String, Object> drivingStatus = new HashMap<>();
    drivingStatus.put("timestamp", System.currentTimeMillis());
    drivingStatus.put("status", state);

    collector.collect("data/driving-status", drivingStatus);
  }

  /**
   * Sends one nested record: timestamp, os {os, version, sdk}, app {version, defaulting to
   * "unknown"} and device {hardware, manufacturer, model}.
   */
  private void collectVersionInfo() {
    String currentVersion = prefs.getString("dorlevo.version", "unknown");


    Map<String, Object> os = new HashMap<>();
    os.put("os", "android");
    os.put("version", Build.VERSION.RELEASE);
    os.put("sdk", Build.VERSION.SDK_INT);

    Map<String, Object> app = new HashMap<>();
    app.put("version", currentVersion);

    Map<String, Object> device = new HashMap<>();
    device.put("hardware", Build.HARDWARE);
    device.put("manufacturer", Build.MANUFACTURER);
    device.put("model", Build.MODEL);

    Map<String, Object> info = new HashMap<>();
    info.put("timestamp", System.currentTimeMillis());
    info.put("os", os);
    info.put("app", app);
    info.put("device", device);

    collector.collect("app/version", info);
  }

  private void toast(String message) {
    Context context = getApplicationContext();
    int duration = Toast.LENGTH_SHORT;

    Toast toast = Toast.makeText(context, message, duration);
    toast.show();
  }

  /**
   * Every call posts under NOTIFICATION_ID_PRIMARY, so each call replaces the previous
   * notification instead of stacking.
   */
  private void issueNotification(String message, boolean ongoing, boolean headsUp) {
    Intent notifyIntent = new Intent(this, MainActivity.class);
    PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    Intent passengerIntent = new Intent("co.dorlevo.DRIVING_STATUS");
    passengerIntent.putExtra("status", PASSENGER);
    PendingIntent changeStatusPassenger = PendingIntent.getBroadcast(this, 1, passengerIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    // Both status broadcasts share one action and differ only in extras, which PendingIntent
    // matching ignores; request codes 1 and 2 keep them distinct, and FLAG_UPDATE_CURRENT
    // refreshes the extras of an existing one.
    Intent falseIntent = new Intent("co.dorlevo.DRIVING_STATUS");
    falseIntent.putExtra("status", DRIVING_FALSE_POSITIVE);
    PendingIntent changeStatusFalsePositive = PendingIntent.getBroadcast(this, 2, falseIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(this)
            .setContentIntent(notifyPendingIntent)
            .setOngoing(ongoing)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(Color.rgb(0x2B, 0x44, 0x59))
            .setContentTitle(context.getResources().getString(R.string.app_name))
            .setContentText(message)

            .addAction(R.drawable.ic_do_not_disturb_white_24dp, "Not in a Car", changeStatusFalsePositive)
            .addAction(R.drawable.ic_passenger_white_24dp, "Passenger", changeStatusPassenger);

    // Heads-up mode raises the priority and sets a vibration pattern; otherwise the notification
    // posts at default priority.
    if (headsUp) {
      builder.setPriority(NotificationCompat.PRIORITY_HIGH)
          .setVibrate(new long[0]);
    } else {
      builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }

    NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
    notificationManager.notify(DorleVoApplication.NOTIFICATION_ID_PRIMARY, builder.build());

    // Heads-up posts schedule a broadcast 5000 ms later that downgrades the notification; an RTC
    // alarm does not wake the device, so it can fire late while the device sleeps.
    if (headsUp) {
      AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
      Intent dismissNotification = new Intent("co.dorlevo.DISMISS_HEADS_UP_NOTIFICATION");
      PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, dismissNotification, 0);
      long notificationAlarmTime = System.currentTimeMillis() + 5000;
      alarmManager.set(AlarmManager.RTC, notificationAlarmTime, pendingIntent);
    }
  }

  /**
   * Rebuilds the PendingIntent with the same action and request code 100 as issueNotification, so
   * AlarmManager matches it and cancels that alarm.
   */
  private void cancelAlarmPendingIntent() {
    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    Intent dismissNotification = new Intent("co.dorlevo.DISMISS_HEADS_UP_NOTIFICATION");
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, dismissNotification, 0);
    alarmManager.cancel(pendingIntent);
  }

  private void cancelNotification() {
    NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
    notificationManager.cancel(DorleVoApplication.NOTIFICATION_ID_PRIMARY);
  }

  /**
   * Does nothing while automatic detection is on, which is the default; with it off, the manual
   * driving switch becomes a DRIVING or NOT_DRIVING broadcast that statusReceiver handles.
   */
  private void sendDrivingBroadcastFromPreferences(SharedPreferences prefs) {
    boolean drivingDetection = prefs.getBoolean("dorlevo.driving.detection", true);

    if (!drivingDetection) {
      boolean drivingOn = prefs.getBoolean("dorlevo.driving.on", false);

      if (drivingOn) {
        Intent i = new Intent("co.dorlevo.DRIVING_STATUS");
        i.putExtra("status", DRIVING);
        this.context.sendBroadcast(i);
      } else {
        Intent i = new Intent("co.dorlevo.DRIVING_STATUS");
        i.putExtra("status", NOT_DRIVING);
        this.context.sendBroadcast(i);
      }
    }
  }

  /**
   * Forwards the simulator switch to the collector as a "start" or "stop" command on
   * "data/simulator".
   */
  private void updateSimulatorFromPreferences(SharedPreferences prefs) {
    boolean simulatorOn = prefs.getBoolean("dorlevo.driving.simulator", false);
    String command = simulatorOn ? "start" : "stop";
    Map<String, Object> data = new HashMap<>();
    data.put("command", command);
    collector.collect("data/simulator", data);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Each key is checked independently, and only the changed setting is reapplied, using the same
    // defaults and scaling as onCreate.
    if (key.contentEquals("dorlevo.sensors.collection_frequency")) {
      int collectionFrequency = Integer.parseInt(prefs.getString("dorlevo.sensors.collection_frequency", "1"));
      collector.poll(collectionFrequency * 1000);
    }
    if ("dorlevo.calendar.pollPeriod".equals(key)) {
      Long calendarPollPeriod = Long.parseLong(prefs.getString("dorlevo.calendar.pollPeriod", "5"));
      calendarEventRunner.setPollPeriod(calendarPollPeriod);
    }
    // Both switches rerun the same check, so turning detection off immediately broadcasts the
    // current manual state.
    if ("dorlevo.driving.detection".equals(key)) {
      sendDrivingBroadcastFromPreferences(prefs);
    }
    if ("dorlevo.driving.on".equals(key)) {
      sendDrivingBroadcastFromPreferences(prefs);
    }
    if ("dorlevo.driving.simulator".equals(key)) {
      updateSimulatorFromPreferences(prefs);
    }
    // Only the token is refreshed live; the other user fields given to smsReceiver are read once
    // in onCreate.
    if ("dorlevo.user.token".equals(key)) {
      String userToken = prefs.getString("dorlevo.user.token", "");
      smsReceiver.setUserToken(userToken);
    }
  }

}
