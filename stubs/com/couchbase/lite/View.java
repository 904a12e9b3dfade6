// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import java.util.List;

/** A map (and optional reduce) over the database's documents, applied when a query runs. */
public class View {
    final Database database;
    Mapper mapper;
    Reducer reducer;

    View(Database database) {
        this.database = database;
    }

    public void setMap(Mapper mapper, String version) {
        setMapReduce(mapper, null, version);
    }

    public void setMapReduce(Mapper mapper, Reducer reducer, String version) {
        this.mapper = mapper;
        this.reducer = reducer;
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    /** The sum of the numeric values. */
    public static double totalValues(List<Object> values) {
        double total = 0;
        for (Object value : values) {
            if (value instanceof Number) {
                total += ((Number) value).doubleValue();
            }
        }
        return total;
    }
}
