package co.dorlevo.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.dorlevo.android.R;
import co.dorlevo.android.commands.LocationCommand;
import co.dorlevo.android.database.SensorsDatabase;
import co.dorlevo.android.services.Collector;
import co.dorlevo.android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;

import dagger.Provides;

import java.io.IOException;

import javax.inject.Singleton;

import org.eclipse.paho.client.mqttv3.MqttException;

@dagger.Module
public class ApplicationModule {

    private final DorleVoApplication application;

    public ApplicationModule(DorleVoApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    SharedPreferences provideSharePreferences() {
        String prefsName = application.getString(R.string.preferenceKey);
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Returns null after printing the stack trace if Couchbase cannot set up its storage.
     */
    @Provides
    @Singleton
    Manager provideManager(Context context) {
        try {
            return new Manager(new AndroidContext(context), Manager.DEFAULT_OPTIONS);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null result on failure makes the Database factory throw NullPointerException when the
     * database is requested.
     */
    @Provides
    @Singleton
    Database provideDatabase(Manager manager) {
        String dbName = application.getString(R.string.dbName);

        try {
            return manager.getDatabase(dbName);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Provides
    @Singleton
    SensorsDatabase provideSensorsDatabase(Manager manager) {
        try {
            return new SensorsDatabase(manager);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing user id falls back to "" and a missing device id to null, so a logged-out install
     * still gets a collector. An MqttException is logged and null is returned, which the factory
     * turns into a NullPointerException.
     */
    @Provides
    @Singleton
    Collector provideCollector(Context context, SharedPreferences prefs) {
        String userId = prefs.getString("dorlevo.user.id", "");
        String userToken = prefs.getString("dorlevo.user.token", "");
        String deviceId = prefs.getString("dorlevo.device.id", null);
        Collector collector = null;

        try {
            collector = new Collector(context);
            collector.setUserAuth(userId);
            collector.setDeviceId(deviceId);
        } catch (MqttException e) {
            Log.exception("Fatal", e);
        }

        return collector;
    }

    @Provides
    @Singleton
    LocationCommand provideLocationCommand(Context context, Collector collector) {
        return new LocationCommand(context, collector);
    }
}
