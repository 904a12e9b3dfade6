// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

/** One emitted (or reduced) row; reduced rows have no document. */
public class QueryRow {
    private final Database database;
    private final String documentId;
    private final Object key;
    private final Object value;

    QueryRow(Database database, String documentId, Object key, Object value) {
        this.database = database;
        this.documentId = documentId;
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getDocumentId() {
        return documentId;
    }

    public Document getDocument() {
        return documentId == null ? null : database.getDocument(documentId);
    }

    @Override
    public String toString() {
        return "QueryRow[key=" + key + ", value=" + value + (documentId == null ? "" : ", docId=" + documentId) + "]";
    }
}
