// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import java.util.Map;

/** A view's map function: called with each document's properties, emits index rows. */
public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
