// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The rows of a query run; next() gives null past the end, iterator() starts afresh. */
public class QueryEnumerator implements Iterator<QueryRow>, Iterable<QueryRow> {
    final List<QueryRow> rows;
    private int position;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = Collections.unmodifiableList(rows);
    }

    public int getCount() {
        return rows.size();
    }

    public QueryRow getRow(int index) {
        return rows.get(index);
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public QueryRow next() {
        return hasNext() ? rows.get(position++) : null;
    }

    @Override
    public Iterator<QueryRow> iterator() {
        return rows.iterator();
    }
}
