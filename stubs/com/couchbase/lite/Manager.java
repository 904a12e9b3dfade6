// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Opens databases; the same name in the same app directory gives the same Database. */
public class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();
    private static final Map<String, Database> OPEN = new HashMap<>();

    private final File dir;

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        dir = context.getFilesDir();
    }

    public Database getDatabase(String name) throws CouchbaseLiteException {
        synchronized (OPEN) {
            return OPEN.computeIfAbsent(new File(dir, name).getAbsolutePath(), k -> new Database());
        }
    }
}
