package co.dorlevo.android.database.migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.couchbase.lite.Database;

public class CouchbaseLiteMigrationsTest {
    private final List<String> log = new ArrayList<>();

    private CouchbaseLiteMigrations migrations(int previous, int current, int... versions) {
        CouchbaseLiteMigrations migrations = new CouchbaseLiteMigrations(null, previous, current);
        for (final int v : versions) {
            migrations.addMigration(v, new CouchbaseLiteMigrations.Migration() {
                @Override
                public void upgrade(Database database) {
                    log.add("up" + v);
                }

                @Override
                public void downgrade(Database database) {
                    log.add("down" + v);
                }
            });
        }
        return migrations;
    }

    @Test
    public void upgradeRunsEachVersionAbovePreviousUpToCurrent() {
        migrations(1, 3, 1, 2, 3).migrate();
        assertEquals(Arrays.asList("up2", "up3"), log);

        // A first run, or a negative previous code, starts from 0 and runs version 1 once.
        log.clear();
        migrations(-1, 2, 1, 2).migrate();
        assertEquals(Arrays.asList("up1", "up2"), log);
    }

    @Test
    public void downgradeUndoesEachVersionAboveCurrent() {
        migrations(3, 1, 1, 2, 3).migrate();
        assertEquals(Arrays.asList("down3", "down2"), log);
    }

    @Test
    public void equalVersionsRunNothingAndBadSlotsAreRejected() {
        CouchbaseLiteMigrations same = migrations(2, 2, 1, 2);
        same.migrate();
        assertEquals(Collections.emptyList(), log);

        assertThrows(IllegalArgumentException.class, () -> migrations(0, 1, 0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> migrations(0, 1, 2));
    }
}
