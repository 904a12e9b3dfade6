/*
 * Reads the GPS update time and distance intervals from default preferences and registers for
 * preference changes as soon as it is constructed. The started flag guards start and stop, so
 * repeated calls neither register twice nor remove twice. Each fix becomes a map of altitude,
 * accuracy, bearing, speed, coordinates and timestamp, passed to the collector under "data/gps".
 */
package co.dorlevo.android.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends raw GPS fixes to the collector and follows the "dorlevo.sensors.gps" preferences to
 * switch updates on or off.
 */
public class LocationHandler implements LocationListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

  Collector collector;
  LocationManager locationManager;
  long timeInterval;
  float distanceInterval;
  Context context;
  boolean started = false;

  public LocationHandler(Collector c, Context ctx) {
    collector = c;
    context = ctx;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.registerOnSharedPreferenceChangeListener(this);
    setFromPrefs(prefs);
  }

  /**
   * Both values are stored as strings, so they are parsed here; the defaults are 1000 ms and 1
   * metre. A non-numeric string throws NumberFormatException.
   */
  public void setFromPrefs(SharedPreferences prefs) {
    timeInterval =
        Long.parseLong(prefs.getString("dorlevo.sensors.gps.time_interval", "1000"));
    distanceInterval =
        Float.parseFloat(prefs.getString("dorlevo.sensors.gps.distance_interval", "1"));
  }

  /**
   * Uses the intervals held at the time of the call, so changing them while started has no effect
   * until updates are requested again.
   */
  public void start() {
    if (!started) {
      Log.d(LocationHandler.class.getName(), "GPSManager started");
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, timeInterval,
          distanceInterval, this);
      started = true;
    }
  }

  public void stop() {
    if (started) {
      Log.d(LocationHandler.class.getName(), "GPSManager stopped");
      locationManager.removeUpdates(this);
      started = false;
    }
  }

  /**
   * Stopping first clears the started guard, so start re-requests updates with the current
   * intervals.
   */
  public void restart() {
    stop();
    start();
  }

  // On changes in gps provider only (not network).
  public void onLocationChanged(Location location) {
    Log.d(LocationHandler.class.getName(), location.toString());
    // Without a collector the fix is only logged.
    if (collector != null) {
      Map<String, Object> item = new HashMap<String, Object>();
      item.put("altitude", location.getAltitude());
      item.put("accuracy", location.getAccuracy());
      item.put("bearing", location.getBearing());
      item.put("speed", location.getSpeed());
      item.put("latitude", location.getLatitude());
      item.put("longitude", location.getLongitude());
      item.put("timestamp", location.getTime());
      collector.collect("data/gps", item);
    }
  }

  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  public void onProviderEnabled(String provider) {
  }

  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Any key under this prefix, including the on/off switch itself, re-reads the intervals and
    // reapplies the switch, which defaults to off. Because start does nothing while already
    // running, a new interval set while on is not applied until restart.
    if (key.startsWith("dorlevo.sensors.gps")) {
      Log.d(LocationHandler.class.getName(), "LocationHandler prefs changed.");
      boolean on = prefs.getBoolean("dorlevo.sensors.gps", false);
      setFromPrefs(prefs);
      if (on) {
        start();
      } else {
        stop();
      }
    }
  }
  
}
