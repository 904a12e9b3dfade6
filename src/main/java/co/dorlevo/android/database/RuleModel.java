package co.dorlevo.android.database;

import android.util.Log;

import co.dorlevo.android.data.Rule;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Stores rules in the couchbase database
 *
 */
public class RuleModel {
    public static final String TAG = RuleModel.class.getName();

    public static final String VIEW_RULES_BY_CREATED_AT = "rulesByCreatedAt";

    // every document should be prefixed with string for its type in
    // order to distinguish them from each other in a single database
    // table when creating views.
    public static final String PREFIX = "rule::";

    private Database database;

    /** Marshalling utility methods */

    /**
     * This is the only translation that should ever be made between data class and how
     * it appears in couchbase lite
     */
    public static Map<String, Object> ruleToMap(Rule r) {
        Map<String, Object> map = new HashMap<>();
        map.put("documentType", "rule");
        map.put("id", r.id);
        map.put("type", r.type);
        map.put("enabled", r.enabled);
        map.put("createdAt", r.createdAt);
        map.put("userId", r.userId);
        map.put("parameters", r.parameters);
        return map;
    }

    /**
     * Convert a map value obtained from couchbase lite into a corresponding Rule value
     */
    public static Rule mapToRule(Map<String, Object> map) {
        Rule rule = new Rule();
        rule.id = (String) map.get("id");
        rule.type = (String) map.get("type");
        rule.enabled = (Boolean) map.get("enabled");
        rule.createdAt = (Long) map.get("createdAt");
        rule.userId = (String) map.get("userId");

        //noinspection unchecked
        rule.parameters = (Map<String, Object>) map.get("parameters");
        return rule;
    }

    /**
     * Constructor used by dagger
     * @param database instance of couchbase lite database to use
     */
    @Inject
    public RuleModel(Database database)
    {
        this.database = database;

        View view = database.getView(VIEW_RULES_BY_CREATED_AT);
        view.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                // Rule documents are indexed even without createdAt, under a null key.
                Long createdAt = (Long) document.get("createdAt");
                String documentType = (String) document.get("documentType");
                if (documentType != null && documentType.equalsIgnoreCase("rule")) {
                    // The type check ignores case, and the whole document is the value.
                    emitter.emit(createdAt, document);
                }
            }
        }, "1");  /* increment version if map logic needs to change */
    }

    private Query listQuery() {
        Query query = database.createAllDocumentsQuery();
        query.setStartKey("rule");
        query.setEndKey("rule\ufffe");
        query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);
        return query;
    }

    private Query createdAtQuery() {
        View view = database.getView(VIEW_RULES_BY_CREATED_AT);
        Query query = view.createQuery();
        // Ascending createdAt, so the oldest rule comes first.
        query.setDescending(false);
        return query;
    }

    public List<Rule> list() {
        ArrayList<Rule> rules = new ArrayList<>();
        Query query = createdAtQuery();
        try {
            QueryEnumerator qe = query.run();
            while (qe.hasNext()) {
                QueryRow row = qe.next();
                Rule r = RuleModel.mapToRule(row.getDocument().getProperties());
                rules.add(r);
            }
        } catch (CouchbaseLiteException e) {
            //TODO handle error
            e.printStackTrace();
        }
        return rules;
    }

    public Observable<Rule> observableList() {
        return Observable.create(new Observable.OnSubscribe<Rule>(){

            @Override
            public void call(final Subscriber<? super Rule> subscriber) {
                // Each subscriber gets its own LiveQuery, which is stopped when that subscriber
                // unsubscribes.
                final LiveQuery liveQuery = createdAtQuery().toLiveQuery();

                final LiveQuery.ChangeListener listener = new LiveQuery.ChangeListener() {
                    @Override
                    public void changed(LiveQuery.ChangeEvent event) {
                        final Throwable e = event.getError();
                        if(e != null){
                            // An error ends the stream for this subscriber.
                            subscriber.onError(e);
                        } else {
                            // Every change re-emits all current rows, so subscribers receive the
                            // whole rule list again, not just the changed rules.
                            for (QueryRow row : event.getRows()) {
                                Rule rule = RuleModel.mapToRule(row.getDocument().getProperties());
                                subscriber.onNext(rule);
                            }
                        }
                    }
                };

                // The listener is added before start() so the first result set is delivered.
                liveQuery.addChangeListener(listener);
                liveQuery.start();

                // This runs on unsubscribe and detaches the listener before stopping the query.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        liveQuery.removeChangeListener(listener);
                        liveQuery.stop();
                    }
                }));
            }
        });
    }

    public int count() {
        // -1 is returned only when the query failed; 0 means there are no rule ids.
        int rowCount = -1;
        Query query = listQuery();
        try {
            rowCount = query.run().getCount();
        } catch (CouchbaseLiteException e) {
            //TODO handle error
            e.printStackTrace();
        }
        return rowCount;
    }

    /**
     * Store a new rule in the couchbase device
     *
     * @param rule rule to be created
     */
    public void create(Rule rule) throws CouchbaseLiteException {
        String uuid = UUID.randomUUID().toString().toLowerCase();
        // This is set before ruleToMap so the stored "id" matches the document id suffix.
        rule.id = uuid;
        String docId = PREFIX + uuid;
        Document doc = database.getDocument(docId);
        doc.putProperties(RuleModel.ruleToMap(rule));
    }

    /**
     * Return a single rule from database
     * @param id rule id, with or without the document prefix
     * @return the rule stored under that id
     */
    public Rule read(String id) {
        // Accepts both forms; for example, "abc" and "rule::abc" both read document "rule::abc".
        if (!id.startsWith(PREFIX)) {
            id = PREFIX + id;
        }
        Document doc = database.getDocument(id);
        return mapToRule(doc.getProperties());
    }

    /**
     * Update an existing entry for a rule
     *
     * @param rule the value of rule to be updated
     */
    public void update(final Rule rule) {
        Document doc = database.getDocument(PREFIX + rule.id);
        try {
            doc.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> props = newRevision.getUserProperties();
                    props.putAll(RuleModel.ruleToMap(rule));
                    newRevision.setUserProperties(props);
                    return true;
                }
            });
        } catch (CouchbaseLiteException e) {
            // Update errors are logged, not thrown.
            Log.e(TAG, "Error updating doc", e);
            e.printStackTrace();
        }
    }

    /**
     * Build up the map of settings that are associated with each specific rule type
     * @param ruleId id of the rule to change
     * @param paramKey name of the setting
     * @param paramValue value of the setting
     */
    public void saveRuleParameter(String ruleId, String paramKey, Object paramValue) {
        // Read-modify-write: the parameter map is created when absent, one key is set, and update
        // merges the whole rule back.
        Rule rrRule = read(ruleId);
        if (rrRule.parameters == null) {
            rrRule.parameters = new HashMap<String, Object>();
        }
        rrRule.parameters.put(paramKey, paramValue);
        update(rrRule);
    }

    /**
     * Output all documents in the database to the log for debugging purposes
     */
    public void dumpToLog() {
        Query q = database.createAllDocumentsQuery();
        try {
            QueryEnumerator qe = q.run();
            while (qe.hasNext()) {
                QueryRow r = qe.next();
                // Logs every document in the database, not only rules.
                Log.d(TAG, "dumpToLog: " + r.getDocumentId() + ": " + r.getDocument().getProperties().toString());
            }
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, "error", e);
        }
    }

    /**
     * Remove the specified model from the couchbase device
     *
     * @param rule to be removed
     */
    public void delete(Rule rule) {
        Document doc = database.getDocument(PREFIX + rule.id);
        try {
            doc.delete();
        } catch (CouchbaseLiteException e) {
            //TODO handle error
            e.printStackTrace();
        }
    }

    /**
     * Look up a specific rule type from the database and return its value
     *
     * @param ruleType Name of rule
     * @return The rule record or null if one isn't found
     */
    public Rule getRuleByType(String ruleType) {
        // Linear scan in createdAt order, so the oldest rule whose type matches, ignoring case, is
        // returned.
        List<Rule> rules = list();
        for (Rule r: rules) {
            // TODO: add support on database level for this lookup
            if (r.type.equalsIgnoreCase(ruleType)) {
                return r;
            }
        }
        return null;
    }


    /**
     * Look up a specific rule type from the database and return whether it is enabled or not
     *
     * @param ruleType Name of rule
     * @return true if the rule is stored in the database a enabled or false if any other case
     */
    public boolean isEnabled(String ruleType) {
        List<Rule> rules = list();
        for (Rule r: rules) {
            // TODO: add support on database level for this lookup
            if (r.type.equalsIgnoreCase(ruleType)) {
                return r.enabled;
            }
        }
        // Also false when no rule of that type exists.
        return false;
    }
}
