// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Documents and views in memory. Stored maps are deep copies, in and out. Running live queries are
 * updated synchronously, on the thread that made the change, after the change is stored.
 */
public class Database {
    final Map<String, Document> documents = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final CopyOnWriteArrayList<LiveQuery> liveQueries = new CopyOnWriteArrayList<>();

    Database() {
    }

    public synchronized Document getDocument(String id) {
        return documents.computeIfAbsent(id, k -> new Document(this, k));
    }

    public Document createDocument() {
        return getDocument(UUID.randomUUID().toString());
    }

    public synchronized View getView(String name) {
        return views.computeIfAbsent(name, k -> new View(this));
    }

    /** Rows keyed by document id, one per stored document. */
    public Query createAllDocumentsQuery() {
        return new Query(this, null);
    }

    /** The properties (with "_id" and "_rev") of every stored document. */
    synchronized List<Map<String, Object>> snapshot() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Document doc : documents.values()) {
            Map<String, Object> props = doc.getProperties();
            if (props != null) {
                all.add(props);
            }
        }
        return all;
    }

    void addLiveQuery(LiveQuery query) {
        liveQueries.addIfAbsent(query);
    }

    void removeLiveQuery(LiveQuery query) {
        liveQueries.remove(query);
    }

    void changed() {
        for (LiveQuery query : liveQueries) {
            query.update();
        }
    }

    /** A deep copy of maps and lists; other values are kept as they are. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, copy(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    /** A deep copy without the special "_" keys. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> userCopy(Map<String, Object> properties) {
        Map<String, Object> map = (Map<String, Object>) copy(properties);
        map.keySet().removeIf(k -> k.startsWith("_"));
        return map;
    }
}
