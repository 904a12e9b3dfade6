package co.dorlevo.android.database.migrations;

import com.couchbase.lite.Database;

import java.util.Arrays;

/**
 * Runs the per-version migrations between two version codes. Slot i holds the migration for
 * version i, and unset slots are no-ops.
 */
public class CouchbaseLiteMigrations {
    public interface Migration {
        void upgrade(Database database);
        void downgrade(Database database);
    }

    Migration[] migrations;
    Database database;
    int previousVersionCode;
    int currentVersionCode;

    public CouchbaseLiteMigrations(Database database, int previousVersionCode, int currentVersionCode) {
        this.database = database;
        // A negative previous code is clamped to 0 so it can index the array.
        this.previousVersionCode = previousVersionCode < 0 ? 0 : previousVersionCode;
        this.currentVersionCode = currentVersionCode;
        // Sized to cover both versions so a downgrade can walk down from the previous version
        this.migrations = new Migration[Math.max(this.previousVersionCode, currentVersionCode) + 1];

        Migration defaultMigration = new Migration() {
            @Override
            public void upgrade(Database database) {}

            @Override
            public void downgrade(Database database) {}
        };

        Arrays.fill(migrations, defaultMigration);
    }

    public void addMigration(int versionCode, Migration migration) {
        // Slot 0 is reserved. A code above both versions falls outside the array and throws
        // ArrayIndexOutOfBoundsException. For example, versions 0 and 1 give an array of length 2.
        if (versionCode <= 0) {
            throw new IllegalArgumentException("Version codes must be greater than zero");
        }

        migrations[versionCode] = migration;
    }

    public void migrate() {
        if (previousVersionCode < currentVersionCode) upgrade();
        if (previousVersionCode > currentVersionCode) downgrade();
    }

    private void upgrade() {
        // The previous version is already in place, so going from 1 to 3 runs upgrade for 2 and 3.
        for (int i = previousVersionCode + 1; i <= currentVersionCode; i++) {
            migrations[i].upgrade(database);
        }
    }

    private void downgrade() {
        // The current version stays, so going from 3 to 1 runs downgrade for 3 and 2.
        for (int i = previousVersionCode; i > currentVersionCode; i--) {
            migrations[i].downgrade(database);
        }
    }


}
