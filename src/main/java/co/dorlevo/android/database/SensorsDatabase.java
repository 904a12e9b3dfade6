/*
 * Wraps a Couchbase Lite database named "sensors" that holds sensor readings, activity readings
 * and named state documents, and registers the map/reduce views used to query them by timestamp.
 * Both constructors lead into initialize, which opens the database, seeds the driving state if it
 * is absent and registers the views; the query, count and purge methods rely on those views
 * already being registered. Each sensor map is written as a new document, while each named state
 * lives in one fixed-id document that is overwritten on every save. Activity statistics are read
 * back through grouped or fully reduced queries and reshaped into plain maps or a single most
 * probable activity name.
 */
package co.dorlevo.android.database;

import android.content.Context;

import co.dorlevo.android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Reducer;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class SensorsDatabase {
  public static final String TAG = SensorsDatabase.class.getName();
  public static final String VIEW_SIZE = "size";

  public static final String STATE_KEY_DRIVING = "driving";
  public static final String STATE_DRIVING = "driving";
  public static final String STATE_PASSENGER = "passenger";
  public static final String STATE_NOT_DRIVING = "not driving";
  public static final String DB_NAME = "sensors";
  public static final String VIEW_SENSORS_BY_TIMESTAMP = "sensorsByTimestamp";
  public static final String VIEW_ACTIVITY_BY_TIMESTAMP = "activityByTimestamp";
  private static final String VIEW_ACTIVITY_DRIVING_BY_TIMESTAMP = "activityDrivingByTimestamp";
  public static final String ACTIVITY_UNKNOWN = "Unknown";
  /**
   * Both are durations in milliseconds: SECONDS is 1000 and MINUTES is 60 * 1000 = 60000.
   */
  public static final long SECONDS = 1000;
  public static final long MINUTES = 60 * SECONDS;

  /**
   * Treats a passenger the same as a driver, ignoring case, so "Passenger" returns true; a null
   * state returns false because equalsIgnoreCase with a null argument is false.
   */
  public static boolean isDriving(String state) {
    return STATE_DRIVING.equalsIgnoreCase(state) || STATE_PASSENGER.equalsIgnoreCase(state);
  }

  /**
   * Assigned once by initialize; every method below reads and writes through this handle.
   */
  private Database db;


  /**
   * Builds a Manager with default options from the Android context; creating the Manager is what
   * can throw IOException.
   */
  public SensorsDatabase(Context context) throws IOException, CouchbaseLiteException {
    AndroidContext androidContext = new AndroidContext(context);
    Manager dbManager = new Manager(androidContext, Manager.DEFAULT_OPTIONS);
    initialize(dbManager);
  }

  public SensorsDatabase(Manager dbManager) throws CouchbaseLiteException {
    initialize(dbManager);
  }

  /**
   * Returns the same handle the views here are registered on, so documents written through it show
   * up in these queries.
   */
  public Database database() {
    return db;
  }

  private void initialize(Manager dbManager) throws CouchbaseLiteException {
    db = dbManager.getDatabase(DB_NAME);
    // Seeds "not driving" only when no driving state document exists yet, so a restart keeps the
    // last saved driving state instead of resetting it.
    if (getState(STATE_KEY_DRIVING) == null) {
      saveState(STATE_KEY_DRIVING, STATE_NOT_DRIVING);
    }

    View sensorsView = db.getView(VIEW_SENSORS_BY_TIMESTAMP);
    sensorsView.setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> doc, Emitter emitter) {
        // Keys every typed document by its timestamp except state documents; documents without a
        // "type" field are left out of the index.
        if (doc.containsKey("type") && !((String) doc.get("type")).equalsIgnoreCase("state")) {
          emitter.emit(doc.get("timestamp"), doc);
        }
      }
    }, "1");

    View activityView = db.getView(VIEW_ACTIVITY_BY_TIMESTAMP);
    activityView.setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> doc, Emitter emitter) {
        if (doc.containsKey("type") && doc.get("type").equals("activity")) {
          emitter.emit(doc.get("timestamp"), doc);
        }
      }
    }, "2");

    View activityDrivingView = db.getView(VIEW_ACTIVITY_DRIVING_BY_TIMESTAMP);
    activityDrivingView.setMap(new Mapper() {
      @Override
      public void map(Map<String, Object> doc, Emitter emitter) {
        // Narrows the activity view to rows whose activity is exactly "In Vehicle";
        // purgeDrivingDocuments relies on this view.
        if (doc.containsKey("type") && doc.containsKey("activity") && doc.get("type").equals("activity") && doc.get("activity").equals("In Vehicle")) {
          emitter.emit(doc.get("timestamp"), doc);
        }
      }
    }, "1");

    View activityConfidenceStatsView = db.getView("activityConfidenceStatsByTimestamp");
    activityConfidenceStatsView.setMapReduce(new Mapper() {
      @Override
      public void map(Map<String, Object> doc, Emitter emitter) {
        if (doc.containsKey("type") && doc.get("type").equals("activity")) {
          emitter.emit(doc.get("timestamp"), doc);
        }
      }
    }, new Reducer() {
      @Override
      public Object reduce(final List<Object> keys, final List<Object> values, final boolean rereduce) {
        // Builds one entry per activity holding [count, confidence sum]. For example, values
        // Walking 80, Walking 60 and Still 90 reduce to {Walking: [2, 140], Still: [1, 90]}.
        Map<String, List> reduced = new HashMap<>();
        for (Object obj : values) {
          Map<String, Object> doc = (Map<String, Object>) obj;
          String activity = (String) doc.get("activity");
          // Confidence is read as an int and widened to Long so the sums are kept as longs, which
          // mostProbableActivity later casts back to long.
          Long confidence = Long.valueOf(((int) doc.get("confidence")));
          List<Long> currAccumulated = reduced.get(activity);
          if (currAccumulated == null) {
            // Arrays.asList returns a fixed-size list, so each step stores a new list instead of
            // changing the existing one.
            currAccumulated = Arrays.asList(0L, 0L);
          }
          reduced.put(activity, Arrays.asList(currAccumulated.get(0) + 1, currAccumulated.get(1) + confidence));
        }
        return reduced;
      }
    }, "1");

    View activityStatsByTimestampView = db.getView("activityStatsByTimestamp");
    activityStatsByTimestampView.setMapReduce(new Mapper() {
      @Override
      public void map(final Map<String, Object> doc, final Emitter emitter) {
        if (doc.containsKey("type") && doc.get("type").equals("activity")) {
          // The compound key [activity, timestamp] lets a group level 1 query collapse all rows of
          // one activity into a single reduced row.
          List key = Arrays.asList(doc.get("activity"), doc.get("timestamp"));
          Log.debug(TAG + "#AnonymousMapper", "activityStatsByTimestamp: " + key.toString());
          emitter.emit(key, doc.get("confidence"));
        }
      }
    }, new Reducer() {
      @Override
      public Object reduce(final List<Object> keys, final List<Object> values, final boolean rereduce) {
        // Produces [count, confidence sum, product of confidence/100]. For example, confidences 80
        // and 50 give [2, 130, 0.4].
        long sum = 0L;
        float product = 1f;
        for (Object obj : values) {
          long value = (int) obj;
          sum += value;
          product *= (value / 100f);
        }
        return Arrays.asList(values.size(), sum, product);
      }
    }, "1");

    View sizeView = db.getView(VIEW_SIZE);
    sizeView.setMapReduce(new Mapper() {
      @Override
      public void map(Map<String, Object> doc, Emitter emitter) {
        // Emits every document, state documents included, so the reduce below counts all of them.
        emitter.emit(doc.get("timestamp"), doc.get("type"));
      }
    }, new Reducer() {
      @Override
      public Object reduce(List<Object> keys, List<Object> values, boolean rereduce) {
        // The first pass counts its rows and the rereduce pass adds up those partial counts, so
        // partial results 3 and 4 combine to 7.
        return rereduce ? (Object) View.totalValues(values) : (Object) values.size();
      }
    }, "1");
  }

  /**
   * Purging removes the documents outright rather than marking them deleted. With no key range
   * set, every "In Vehicle" activity document is purged.
   */
  public void purgeDrivingDocuments() {
    Query q = db.getView(VIEW_ACTIVITY_DRIVING_BY_TIMESTAMP).createQuery();
    q.setDescending(true);
    purgeDocuments(q);
  }

  /**
   * Walks downward from now - millis, so only documents at or before that cutoff are purged. For
   * example, millis = 10 * MINUTES gives a start key of now - 600000.
   */
  public void purgeSensorDocumentsOlderThan(long millis) {
    Query q = db.getView(VIEW_SENSORS_BY_TIMESTAMP).createQuery();
    q.setDescending(true);
    long startKey = System.currentTimeMillis() - millis;
    q.setStartKey(startKey);
    purgeDocuments(q);
  }

  /**
   * Purges each row's document in turn; if the query fails the error is logged and swallowed, so
   * callers get no signal.
   */
  public void purgeDocuments(final Query query) {
    try {
      final Iterator<QueryRow> rows = query.run();
      while (rows.hasNext()) {
        final QueryRow row = rows.next();
        Document document = row.getDocument();
        document.purge();
      }
    } catch (CouchbaseLiteException e) {
      Log.exception(TAG, "Exception deleting documents", e);
    }
  }

  /**
   * With reduce enabled and no key range, the query yields at most one row carrying the total
   * count. An empty index yields no row, so 0 is returned, and -1 means the query failed.
   */
  public int size() {
    int value = 0;
    Query query = db.getView(VIEW_SIZE).createQuery();
    query.setMapOnly(false);
    try {
      QueryEnumerator result = query.run();
      QueryRow row = result.next();
      if (row != null) {
        value = (int) row.getValue();
      }
    } catch (CouchbaseLiteException e) {
      Log.exception(TAG, "Exception querying database", e);
      value = -1; // generic error
    }
    return value;
  }

  /**
   * Counts the documents whose timestamp is at or before the cutoff, using the same 0 and -1
   * results as size.
   */
  public int sizeOlderThan(int seconds) {
    int value = 0;
    Query query = db.getView(VIEW_SIZE).createQuery();
    query.setMapOnly(false);
    query.setDescending(true);
    // Multiplying by the long SECONDS keeps the millisecond math in long. For example, 60 seconds
    // becomes a cutoff of now - 60000.
    long startKey = System.currentTimeMillis() - seconds * SECONDS;
    query.setStartKey(startKey);
    try {
      QueryEnumerator result = query.run();
      QueryRow row = result.next();
      if (row != null) {
        value = (int) row.getValue();
      }
    } catch (CouchbaseLiteException e) {
      Log.exception(TAG, "Exception querying database", e);
      value = -1; // generic error
    }
    return value;
  }

  public void saveState(final String name, final String value) {
    saveState(name, value, System.currentTimeMillis());
  }

  /**
   * The document id is name + "State", for example "drivingState". Every save replaces all user
   * properties with this item, so fields from earlier saves do not survive, and errors are printed
   * rather than thrown.
   */
  public void saveState(final String name, final String value, final Long timestamp) {
    final HashMap<String, Object> item = new HashMap<>(4);
    item.put("timestamp", timestamp);
    item.put("type", "state");
    item.put("name", name);
    item.put("state", value);
    Document doc = db.getDocument(name + "State");
    try {
      doc.update(new Document.DocumentUpdater() {
        @Override
        public boolean update(UnsavedRevision newRevision) {
          // Each revision receives its own copy of the item map.
          newRevision.setUserProperties(new HashMap(item));
          return true;
        }
      });
    } catch (CouchbaseLiteException exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Returns null while the state document has no current revision, which is how initialize detects
   * a missing driving state; otherwise returns the user properties.
   */
  public Map<String, Object> getState(final String name) {
    Document doc = db.getDocument(name + "State");
    if (doc == null || doc.getCurrentRevision() == null) {
      return null;
    } else {
      return doc.getUserProperties();
    }
  }

  /**
   * Each call creates a document with a new unique id and stores the map as given. Save failures
   * are printed and dropped.
   */
  public void saveSensor(Map<String, Object> sensor) {
    Document doc = db.createDocument();
    try {
      doc.putProperties(sensor);
    } catch (CouchbaseLiteException e) {
      e.printStackTrace();
    }
  }

  /**
   * The range runs from the lowest string "" to an empty map, which collates after every string,
   * and group level 1 returns one reduced row per activity.
   */
  private Query activityStatsQuery(Long sinceMillis) {
    Query query = db.getView("activityStatsByTimestamp").createQuery();
    long now = System.currentTimeMillis();
    query.setStartKey(Arrays.asList("", now - sinceMillis));
    query.setEndKey(Arrays.asList(new HashMap<>(), now));
    query.setGroupLevel(1);
    return query;
  }

  /**
   * The key range covers now - sinceMillis through now, and with reduce on by default the result
   * is a single row aggregating every activity in that window.
   */
  public Query activityConfidenceStatsQuery(Long sinceMillis) {
    Query query = db.getView("activityConfidenceStatsByTimestamp").createQuery();
    long now = System.currentTimeMillis();
    query.setStartKey(now - sinceMillis);
    query.setEndKey(now);
    return query;
  }

  /**
   * Picks the activity with the highest confidence sum (element 1 of the reduced pair), skipping
   * "Tilting". For example, {Walking: [2, 140], Still: [1, 90], Tilting: [5, 400]} gives Walking.
   * Returns null when nothing is in range or only Tilting is present.
   */
  public String mostProbableActivity(Long sinceMillis) {
    String activity = null;
    long maxScore = -1L;
    try {
      final Iterator<QueryRow> rows = activityConfidenceStatsQuery(sinceMillis).run();
      if (rows.hasNext()) {
        final QueryRow row = rows.next();
        Log.debug(TAG + "#mostProbableActivity", row.toString());
        Map<String, List> values = (Map<String, List>) row.getValue();
        for (Map.Entry<String, List> entry : values.entrySet()) {
          String entryActivity = entry.getKey();
          long entryScore = (long) entry.getValue().get(1);
          // The strict comparison keeps the first entry seen on a tie, and HashMap iteration order
          // is unspecified.
          if (!entryActivity.equalsIgnoreCase("Tilting") && entryScore > maxScore) {
            maxScore = entryScore;
            activity = entryActivity;
          }
        }
      }
    } catch (CouchbaseLiteException e) {
      e.printStackTrace();
    }

    Log.debug(TAG + "#mostProbableActivity", "maxScore = " + maxScore + "; activity = " + activity);
    return activity;
  }

  /**
   * Descending from now to now - timeframe returns the newest activities first, each as its full
   * document properties. The debug string is only built for the log line.
   */
  public List<Map<String, Object>> listActivitiesSince(Long timeframe) {
    Query query = db.getView(VIEW_ACTIVITY_BY_TIMESTAMP).createQuery();
    query.setDescending(true);
    long now = System.currentTimeMillis();
    query.setStartKey(now);
    query.setEndKey(now - timeframe);
    final List<Map<String, Object>> result = new ArrayList<>();
    String debug = "[ ";
    try {
      final Iterator<QueryRow> rows = query.run();
      while (rows.hasNext()) {
        final QueryRow row = rows.next();
        Map<String, Object> props = row.getDocument().getProperties();
        result.add(props);
        debug += "{ ";
        debug += "timestamp: " + props.get("timestamp") + ", ";
        debug += "activity: " + props.get("activity") + ", ";
        debug += "confidence: " + props.get("confidence");
        debug += " },";
      }
    } catch (CouchbaseLiteException e) {
      e.printStackTrace();
    }
    debug += " ]";
    Log.debug(TAG, debug);
    return result;
  }

  /**
   * Turns each grouped row into a map with the activity taken from the first key element and
   * count, scoreSum and scoreProduct taken from the reduced triple.
   */
  public List activityStatsSince(Long timeframe) {
    final List<Map<String, Object>> result = new ArrayList<>();
    try {
      final Iterator<QueryRow> rows = activityStatsQuery(timeframe).run();
      while (rows.hasNext()) {
        final QueryRow row = rows.next();
        Log.debug(TAG + "#activityStatsSince", row.toString());
        String activity = (String) ((List) row.getKey()).get(0);
        List stats = (List) row.getValue();
        Map<String, Object> map = new HashMap<>();
        map.put("activity", activity);
        map.put("count", stats.get(0));
        map.put("scoreSum", stats.get(1));
        map.put("scoreProduct", stats.get(2));
        result.add(map);
      }
    } catch (CouchbaseLiteException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns an RxJava callback that stores each emitted map as a new sensor document through
   * saveSensor.
   */
  public Action1<Map<String, Object>> saveSensorAction() {
    return new Action1<Map<String, Object>>() {
      @Override
      public void call(Map<String, Object> stringObjectMap) {
        Log.debug(getClass().getName(), "saveSensorAction");
        saveSensor(stringObjectMap);
      }
    };
  }

}
