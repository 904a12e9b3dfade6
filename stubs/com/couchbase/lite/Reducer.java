// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import java.util.List;

/** A view's reduce function: one value from the keys and values of a group of rows. */
public interface Reducer {
    Object reduce(List<Object> keys, List<Object> values, boolean rereduce);
}
