/*
 * Runs one-time data migrations for the signed-in user whenever the installed version code differs
 * from the one saved in the app's default shared preferences. The static migrate reads both codes
 * and, only for an authenticated user, builds an instance whose injected database backs a
 * RuleModel. It registers the version-1 step, which creates an enabled outgoing_sms rule and an
 * auto_respond_sms rule for the user, or deletes them on the way down. CouchbaseLiteMigrations
 * then runs that step, after which the new code is saved.
 */
package co.dorlevo.android.database.migrations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import co.dorlevo.android.app.AuthenticationManager;
import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.RuleModel;
import co.dorlevo.android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;

import javax.inject.Inject;

public class ApplicationMigrations {
    public static final String TAG = ApplicationMigrations.class.getName();

    /**
     * Filled by the application component in the constructor; the constructor builds ruleModel
     * from it.
     */
    @Inject
    Database database;

    @Inject
    Context context;

    /**
     * Built once per instance and shared by the upgrade and downgrade steps registered in migrate.
     */
    private RuleModel ruleModel;

    /**
     * Returns true only when steps were run and the new code was stored. While the user is signed
     * out nothing is stored, so the same migration runs on a later call after sign-in.
     */
    public static boolean migrate(Context context) throws PackageManager.NameNotFoundException {
        boolean migrated = false;

        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        int versionCode = pInfo.versionCode;

        final String KEY_VERSION_CODE = "dorlevo.migration.versionCode";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so a first run with version code 3 upgrades through steps 1 to
        // 3. Step 1 is the only registered step, so it creates both rules.
        int previousVersionCode = prefs.getInt(KEY_VERSION_CODE, 0);

        if (AuthenticationManager.isAuthenticated(context) && previousVersionCode != versionCode) {
            ApplicationMigrations migrations = new ApplicationMigrations();
            migrations.migrate(previousVersionCode, versionCode);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_VERSION_CODE, versionCode);
            editor.apply();

            migrated = true;
        }

        return migrated;
    }

    /**
     * Injection must run first: RuleModel is given the database field, which is still null before
     * inject sets it.
     */
    public ApplicationMigrations() {
        DorleVoApplication.getApplicationComponent().inject(this);
        ruleModel = new RuleModel(database);
    }

    public void migrate(int previousVersionCode, int currentVersionCode) {
        // Read once and captured by the version-1 step, so both rules carry the user id current at
        // this call.
        final String userId = AuthenticationManager.getUserId(context);

        CouchbaseLiteMigrations migrations = new CouchbaseLiteMigrations(
            database, previousVersionCode, currentVersionCode
        );

        // Step 1 upgrades when the stored code is below 1 and the current one is at least 1. It
        // downgrades only when the current code drops to 0 or below.
        migrations.addMigration(1, new CouchbaseLiteMigrations.Migration() {
            @Override
            public void upgrade(Database database) {
                Rule shareLocationRule = (new Rule.Builder())
                        .setType("outgoing_sms")
                        .setUserId(userId)
                        .setEnabled(true)
                        .create();

                Rule autoReplyRule = (new Rule.Builder())
                        .setType("auto_respond_sms")
                        .setUserId(userId)
                        .setEnabled(true)
                        .create();

                // An exception from either create is logged and not rethrown. A failure on the
                // first rule skips the second, and the caller still records the new version code.
                try {
                    ruleModel.create(shareLocationRule);
                    ruleModel.create(autoReplyRule);
                } catch (CouchbaseLiteException e) {
                    Log.exception(TAG, "Error upgrading database", e);
                }
            }

            @Override
            public void downgrade(Database database) {
                // A lookup can return null, for example when the upgrade never created the rule.
                // Each delete is guarded so the other rule is still removed.
                Rule shareLocationRule = ruleModel.getRuleByType("outgoing_sms");
                Rule autoReplyRule = ruleModel.getRuleByType("auto_respond_sms");

                if (shareLocationRule != null) {
                    ruleModel.delete(shareLocationRule);
                }

                if (autoReplyRule != null) {
                    ruleModel.delete(autoReplyRule);
                }
            }
        });

        // Runs after registration; steps added later would not run for this pass.
        migrations.migrate();
    }

}
