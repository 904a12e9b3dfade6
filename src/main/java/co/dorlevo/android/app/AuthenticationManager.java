package co.dorlevo.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import co.dorlevo.android.database.migrations.ApplicationMigrations;
import co.dorlevo.android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Keeps login state in the default shared preferences under dorlevo.user.* keys. A stored token
 * is what counts as logged in.
 */
public class AuthenticationManager {

    public static final String TAG = AuthenticationManager.class.getName();
    private SharedPreferences prefs;
    private final Context context;


    public AuthenticationManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Credentials are saved before the service starts and migrations run, so both can read the
     * user id. apply() updates memory at once and writes to disk later.
     */
    public void authenticate(String userId, String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dorlevo.user.id", userId);
        editor.putString("dorlevo.user.token", token);
        editor.apply();

        Crashlytics.getInstance().core.setUserIdentifier(userId);

        DorleVoApplication.startDorleVoService(context);

        // A migration failure is only logged and does not undo the login.
        try {
            ApplicationMigrations.migrate(context);
        } catch (PackageManager.NameNotFoundException e) {
            Log.exception(TAG, "Problem with database migration", e);
        }
    }

    /**
     * Clears all four user keys and the crash-report identity, then opens login before stopping
     * the service.
     */
    public void logout() {
        prefs.edit()
                .remove("dorlevo.user.id")
                .remove("dorlevo.user.token")
                .remove("dorlevo.user.name")
                .remove("dorlevo.user.email")
                .apply();

        Crashlytics.getInstance().core.setUserIdentifier("");
        Crashlytics.getInstance().core.setUserName(null);
        Crashlytics.getInstance().core.setUserEmail(null);

        startLogin(context);
        DorleVoApplication.stopDorleVoService(context);
    }

    public static void startLogin(Context context) {
        final Intent intent = new Intent(context, LoginSignUpActivity.class);
        // NEW_TASK lets login start from a non-activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // Finishing the caller keeps it off the back stack. A non-activity context only starts
        // login.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void setNameAndEmail(String name, String email) {

        prefs.edit()
                .putString("dorlevo.user.name", name)
                .putString("dorlevo.user.email", email)
                .apply();

        Crashlytics.getInstance().core.setUserName(name);
        Crashlytics.getInstance().core.setUserEmail(email);
    }


    /**
     * An empty token still counts as authenticated. Only an absent key does not.
     */
    public boolean isAuthenticated() {
        String userToken = prefs.getString("dorlevo.user.token", null);
        return userToken != null;

    }

    public boolean isAdmin() {
        String userEmail = prefs.getString("dorlevo.user.email", "");
        // Guards a null email so the suffix checks below never throw.
        if(userEmail == null) userEmail = "";

        // Admin status rests only on the stored email's domain suffix, compared
        // case-insensitively.
        return userEmail.toLowerCase().endsWith("devteam.example") || userEmail.toLowerCase().endsWith("company.example");
    }


    public String getUserId() {
        return prefs.getString("dorlevo.user.id", null);
    }

    /**
     * Static variants read the same keys without building a manager.
     */
    public static String getUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("dorlevo.user.id", null);
    }

    public static boolean isAuthenticated(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String userToken = prefs.getString("dorlevo.user.token", null);
        return userToken != null;

    }

    public static String getUserName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("dorlevo.user.name", null);
    }

    public static String getUserEmail(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("dorlevo.user.email", null);
    }

}
