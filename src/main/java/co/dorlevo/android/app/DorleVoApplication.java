/*
 * Sets up the app process and gives other code helpers to start and stop its background services.
 * onCreate sets up crash reporting and builds the dependency graph that other classes reach
 * through getApplicationComponent. It then stores the installed version in the default shared
 * preferences and runs data migrations. If a user is signed in, it attaches that user to feedback
 * and crash reports, and finally starts the services. The static start and stop helpers take any
 * Context, so other components can call them later. They read user credentials and broker settings
 * from the same default preferences.
 */
package co.dorlevo.android.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import co.dorlevo.android.database.migrations.ApplicationMigrations;
import co.dorlevo.android.services.Mqtt;
import co.dorlevo.android.services.DorleVoService;
import co.dorlevo.android.util.Log;
import co.dorlevo.android.util.Strings;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.fabric.sdk.android.Fabric;

public class DorleVoApplication extends Application {
    public static final String TAG = DorleVoApplication.class.getName();

    /**
     * Distinct ids, so a notification posted under one does not replace a notification posted
     * under the other.
     */
    public static final int  NOTIFICATION_ID_PRIMARY       = 1000;
    public static final int  NOTIFICATION_ID_MESSAGE       = 2000;

    /**
     * Set once in onCreate and shared statically; adapters and view holders call inject on it, so
     * none of them may be built before onCreate has run.
     */
    private static ApplicationComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts before everything else, so failures in the later setup steps can
        // already be reported.
        Fabric.with(this, new Crashlytics());
        Crashlytics.getInstance().core.setString("git_sha", "5ccebbf");

        // Builds the graph that later inject calls use; it has to exist before any code calls
        // getApplicationComponent.
        component = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();

        String dorleVoVersionName;
        try {
            // Flags 0 asks only for basic package info. Example: versionName 2.1 with versionCode
            // 45 is stored as "2.1 (45)"; if the lookup fails, "0.0" is stored instead.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            dorleVoVersionName = versionName + " (" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            dorleVoVersionName = "0.0";
            Log.exception(TAG, "Exception in PackageManager", e);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // apply puts the value in the in-memory preferences at once and writes it to disk
        // asynchronously.
        editor.putString("dorlevo.version", dorleVoVersionName);
        editor.apply();

        try {
            // A migration failure is logged and startup continues, so the app keeps running even
            // if its data was not migrated.
            ApplicationMigrations.migrate(this);
        } catch (PackageManager.NameNotFoundException e) {
            Log.exception(TAG, "Problem with migration", e);
        }

        // Identity is attached only for a signed-in user; otherwise no person data is set here.
        if (AuthenticationManager.isAuthenticated(this)) {
            String userEmail = AuthenticationManager.getUserEmail(this);
            String userName = AuthenticationManager.getUserName(this);
            String userId    = AuthenticationManager.getUserId(this);

            Apptentive.setPersonEmail(this, userEmail);
            Apptentive.setPersonName(this, userName);
            Apptentive.addCustomPersonData(this, "userId", userId);

            Crashlytics.getInstance().core.setUserName(userName);
            Crashlytics.getInstance().core.setUserEmail(userEmail);
            Crashlytics.getInstance().core.setUserIdentifier(userId);
        }

        // The MQTT service is always started here. DorleVoService starts only when the checks in
        // startDorleVoService pass.
        startMqttService(this);
        startDorleVoService(this);
    }

    /**
     * Returns null until onCreate has built the component.
     */
    public static ApplicationComponent getApplicationComponent() {
        return component;
    }


    /**
     * @return true if the service was started successfully
     */
    public static boolean startDorleVoService(Context context) {
        Log.debug(TAG, "Start DorleVoService");

        // False unless the service is actually started below.
        boolean bServiceStarted = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = preferences.getString("dorlevo.user.id", "");
        String userToken = preferences.getString("dorlevo.user.token", "");

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int googlePlayServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(context);
        boolean hasGooglePlayServices = googlePlayServicesStatus == ConnectionResult.SUCCESS;

        // A user-resolvable status posts a system notification asking the user to fix Play
        // services. The service still does not start in this call, because any status other than
        // SUCCESS leaves hasGooglePlayServices false.
        if (googleApiAvailability.isUserResolvableError(googlePlayServicesStatus)) {
            googleApiAvailability.showErrorNotification(context, googlePlayServicesStatus);
        }

        // The service starts only when the stored user id and token are both non-empty and Play
        // services reports SUCCESS; an empty default from getString counts as missing.
        if (!Strings.isEmpty(userId) && !Strings.isEmpty(userToken) && hasGooglePlayServices) {
            Intent intent = new Intent(context, DorleVoService.class);
            // Calling startService on a service that is already running creates no second
            // instance; it delivers one more start request.
            context.startService(intent);
            bServiceStarted = true;
        }

        return bServiceStarted;
    }

    public static void stopDorleVoService(Context context) {
        // stopService stops the service no matter how many start requests it has received.
        Intent intent = new Intent(context, DorleVoService.class);
        context.stopService(intent);
    }

    public static void startMqttService(Context context) {
        // Host and username fall back to built-in defaults, and the password is null when none is
        // stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String hostname      = preferences.getString("dorlevo.mqtt.hostname", "mqtt.broker.example");
        // The port is fixed and not read from preferences; the ssl scheme in the URI below selects
        // a TLS connection.
        String port          = "8883";
        String username      = preferences.getString("dorlevo.mqtt.username", "mqtt");
        String password      = preferences.getString("dorlevo.mqtt.password", null);

        // ANDROID_ID stays the same across app restarts, so the broker sees one stable client id
        // for this install.
        String clientId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Mqtt.startService(context, "ssl://" + hostname + ":" + port, clientId, username, password);
    }
}
