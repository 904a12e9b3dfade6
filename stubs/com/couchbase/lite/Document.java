// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** One object per id in its database; holds the current revision's properties. */
public class Document {
    public interface DocumentUpdater {
        boolean update(UnsavedRevision newRevision);
    }

    private final Database database;
    private final String id;
    private Map<String, Object> properties; // user properties; null while unsaved or deleted
    private String revId;
    private int generation;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    /** A copy with "_id" and "_rev", or null before the first save and after delete. */
    public Map<String, Object> getProperties() {
        synchronized (database) {
            if (properties == null) {
                return null;
            }
            Map<String, Object> map = Database.userCopy(properties);
            map.put("_id", id);
            map.put("_rev", revId);
            return map;
        }
    }

    public Map<String, Object> getUserProperties() {
        synchronized (database) {
            return properties == null ? null : Database.userCopy(properties);
        }
    }

    public SavedRevision getCurrentRevision() {
        synchronized (database) {
            return properties == null ? null : new SavedRevision();
        }
    }

    /** Saves a new revision; an existing document needs its current "_rev" in the map. */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        SavedRevision saved;
        synchronized (database) {
            if (this.properties != null && !revId.equals(properties.get("_rev"))) {
                throw new CouchbaseLiteException("Conflict: document " + id + " is at revision " + revId);
            }
            saved = save(properties);
        }
        database.changed();
        return saved;
    }

    /** Runs the updater on a copy of the current properties and saves them when it returns true. */
    public SavedRevision update(DocumentUpdater updater) throws CouchbaseLiteException {
        while (true) {
            String base;
            UnsavedRevision revision;
            synchronized (database) {
                base = properties == null ? null : revId;
                revision = new UnsavedRevision(properties == null ? new HashMap<>() : Database.userCopy(properties));
            }
            if (!updater.update(revision)) {
                return null;
            }
            SavedRevision saved;
            synchronized (database) {
                if (!Objects.equals(base, properties == null ? null : revId)) {
                    continue; // changed meanwhile: run the updater again on the new revision
                }
                saved = save(revision.properties);
            }
            database.changed();
            return saved;
        }
    }

    /** Marks the document deleted; a later save starts it again. */
    public void delete() throws CouchbaseLiteException {
        synchronized (database) {
            if (properties == null) {
                throw new CouchbaseLiteException("Not found: document " + id);
            }
            properties = null;
            revId = nextRevId();
        }
        database.changed();
    }

    /** Removes the document and its history without a trace. */
    public void purge() throws CouchbaseLiteException {
        synchronized (database) {
            properties = null;
            revId = null;
            generation = 0;
            database.documents.remove(id, this);
        }
        database.changed();
    }

    private SavedRevision save(Map<String, Object> newProperties) {
        properties = Database.userCopy(newProperties);
        revId = nextRevId();
        database.documents.put(id, this);
        return new SavedRevision();
    }

    private String nextRevId() {
        return ++generation + "-" + UUID.randomUUID().toString().replace("-", "");
    }
}
