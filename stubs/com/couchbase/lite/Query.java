// Stands in for Couchbase Lite 1.x: the served library stores through native SQLite builds that load
// on neither machine here, so this small in-memory document database takes its place (members the app calls).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A query over a view (or over all documents when the view is null). Keys sort as JSON values do:
 * null, false, true, numbers, strings (ignoring case first), arrays item by item, maps; rows with
 * equal keys by document id.
 */
public class Query {
    public enum AllDocsMode { ALL_DOCS }

    final Database database;
    private final View view;
    private Object startKey;
    private Object endKey;
    private boolean descending;
    private List<Object> keys;
    private boolean mapOnly;
    private int groupLevel;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    /** Inclusive; when descending it is the upper bound. */
    public void setStartKey(Object startKey) {
        this.startKey = startKey;
    }

    /** Inclusive; when descending it is the lower bound. */
    public void setEndKey(Object endKey) {
        this.endKey = endKey;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    /** Only rows whose key equals one of these. */
    public void setKeys(List<Object> keys) {
        this.keys = keys;
    }

    public void setMapOnly(boolean mapOnly) {
        this.mapOnly = mapOnly;
    }

    public void setGroupLevel(int groupLevel) {
        this.groupLevel = groupLevel;
    }

    /** ALL_DOCS is the one mode: the all-documents query lists every document already. */
    public void setAllDocsMode(AllDocsMode allDocsMode) {
    }

    public LiveQuery toLiveQuery() {
        return new LiveQuery(this);
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        List<QueryRow> rows = new ArrayList<>();
        Mapper mapper = view == null ? null : view.mapper;
        Reducer reducer = view == null ? null : view.reducer;
        for (Map<String, Object> doc : database.snapshot()) {
            String id = (String) doc.get("_id");
            if (view == null) {
                rows.add(new QueryRow(database, id, id, Collections.singletonMap("rev", doc.get("_rev"))));
            } else if (mapper != null) {
                try {
                    mapper.map(doc, (key, value) -> rows.add(new QueryRow(database, id, key, value)));
                } catch (RuntimeException e) {
                    // A map function that fails on a document leaves that document out of the index.
                    System.err.println("Mapper failed on " + id + ": " + e);
                }
            }
        }
        Object low = descending ? endKey : startKey;
        Object high = descending ? startKey : endKey;
        rows.removeIf(row -> (low != null && compare(row.getKey(), low) < 0)
                || (high != null && compare(row.getKey(), high) > 0)
                || (keys != null && keys.stream().noneMatch(k -> compare(k, row.getKey()) == 0)));
        rows.sort((a, b) -> {
            int c = compare(a.getKey(), b.getKey());
            return c != 0 ? c : a.getDocumentId().compareTo(b.getDocumentId());
        });
        if (descending) {
            Collections.reverse(rows);
        }
        return new QueryEnumerator(reducer == null || mapOnly ? rows : reduce(reducer, rows));
    }

    /** One row per group of equal (group-level) keys, or one row for all when not grouped. */
    private List<QueryRow> reduce(Reducer reducer, List<QueryRow> rows) throws CouchbaseLiteException {
        List<QueryRow> reduced = new ArrayList<>();
        int i = 0;
        while (i < rows.size()) {
            Object groupKey = groupKey(rows.get(i).getKey());
            List<Object> keys = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (; i < rows.size() && (groupLevel == 0 || compare(groupKey(rows.get(i).getKey()), groupKey) == 0); i++) {
                keys.add(rows.get(i).getKey());
                values.add(rows.get(i).getValue());
            }
            try {
                reduced.add(new QueryRow(database, null, groupLevel == 0 ? null : groupKey, reducer.reduce(keys, values, false)));
            } catch (RuntimeException e) {
                throw new CouchbaseLiteException("Reduce failed: " + e, e);
            }
        }
        return reduced;
    }

    private Object groupKey(Object key) {
        if (key instanceof List && ((List<?>) key).size() > groupLevel) {
            return new ArrayList<>(((List<?>) key).subList(0, groupLevel));
        }
        return key;
    }

    static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        switch (rankA) {
            case 3:
                Number x = (Number) a;
                Number y = (Number) b;
                if (integral(x) && integral(y)) {
                    return Long.compare(x.longValue(), y.longValue());
                }
                return Double.compare(x.doubleValue(), y.doubleValue());
            case 4:
                int c = ((String) a).compareToIgnoreCase((String) b);
                return c != 0 ? c : ((String) b).compareTo((String) a); // lower case first
            case 5:
                return compareLists((List<?>) a, (List<?>) b);
            case 6:
                return compareLists(entries((Map<?, ?>) a), entries((Map<?, ?>) b));
            case 7:
                return a.toString().compareTo(b.toString());
            default:
                return 0;
        }
    }

    private static int rank(Object o) {
        if (o == null) return 0;
        if (o instanceof Boolean) return (Boolean) o ? 2 : 1;
        if (o instanceof Number) return 3;
        if (o instanceof String) return 4;
        if (o instanceof List) return 5;
        if (o instanceof Map) return 6;
        return 7;
    }

    private static boolean integral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static int compareLists(List<?> a, List<?> b) {
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            int c = compare(a.get(i), b.get(i));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(a.size(), b.size());
    }

    private static List<Object> entries(Map<?, ?> map) {
        List<Object> list = new ArrayList<>();
        map.forEach((k, v) -> {
            list.add(k);
            list.add(v);
        });
        return list;
    }
}
