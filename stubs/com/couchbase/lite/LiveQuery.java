// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reruns its query and hands the rows to its listeners: once on start(), then after every change
 * to the database, synchronously on the thread that made the change (callers that touch views hop
 * to the UI thread themselves), until stop().
 */
public class LiveQuery {
    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final QueryEnumerator rows;
        private final Throwable error;

        ChangeEvent(QueryEnumerator rows, Throwable error) {
            this.rows = rows;
            this.error = error;
        }

        public QueryEnumerator getRows() {
            return rows;
        }

        public Throwable getError() {
            return error;
        }
    }

    private final Query query;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean running;

    LiveQuery(Query query) {
        this.query = query;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!running) {
            running = true;
            query.database.addLiveQuery(this);
            update();
        }
    }

    public void stop() {
        running = false;
        query.database.removeLiveQuery(this);
    }

    void update() {
        if (!running) {
            return;
        }
        QueryEnumerator rows = null;
        Throwable error = null;
        try {
            rows = query.run();
        } catch (CouchbaseLiteException e) {
            error = e;
        }
        for (ChangeListener listener : listeners) {
            // Each listener gets its own enumerator, so one reading it does not move another's.
            listener.changed(new ChangeEvent(rows == null ? null : new QueryEnumerator(rows.rows), error));
        }
    }
}
