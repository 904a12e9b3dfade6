package co.dorlevo.android.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base of the handlers that feed a sensor to the collector. Subclasses read their settings in
 * readPreferences and switch their sensor on and off in onStart and onStop.
 */
public abstract class AbstractSensorHandler {

  protected Collector collector;
  protected Context context;

  public AbstractSensorHandler(Collector c, Context ctx) {
    collector = c;
    context = ctx;
  }

  /**
   * Hands the app's default preferences to readPreferences.
   */
  protected void getAndReadPreferences() {
    readPreferences(PreferenceManager.getDefaultSharedPreferences(context));
  }

  public void start() {
    onStart();
  }

  public void stop() {
    onStop();
  }

  protected abstract void readPreferences(SharedPreferences prefs);

  protected abstract void onStart();

  protected abstract void onStop();
}
