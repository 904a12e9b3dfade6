// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import java.util.Map;

/** The revision a DocumentUpdater edits; saved when the updater returns true. */
public class UnsavedRevision {
    Map<String, Object> properties;

    UnsavedRevision(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Map<String, Object> getUserProperties() {
        return Database.userCopy(properties);
    }

    public void setUserProperties(Map<String, Object> properties) {
        this.properties = Database.userCopy(properties);
    }
}
