// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

/** A stored revision of a document; the app only tests whether there is one. */
public class SavedRevision {
    SavedRevision() {
    }
}
