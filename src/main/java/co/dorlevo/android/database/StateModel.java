/*
 * Stores named state values in documents whose id is "state::" plus the caller's id. Each value is
 * wrapped with documentType, id and createdAt/updatedAt timestamps in milliseconds. updateMap
 * falls back to createMap while the document has no properties, and otherwise rewrites only value
 * and updatedAt, so createdAt is kept.
 */
package co.dorlevo.android.database;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class StateModel {

  public static final String TAG = StateModel.class.getName();
  public static final String PREFIX = "state::";

  private Database database;

  @Inject
  public StateModel(Database database) {
    this.database = database;
  }

  /**
   * createdAt and updatedAt start out equal because both come from one clock reading.
   */
  public void createMap(final String id, Map<String, Object> value) throws CouchbaseLiteException {
    long timestamp = System.currentTimeMillis();
    final HashMap<String, Object> newState = new HashMap<>();
    newState.put("documentType", "state");
    newState.put("id", id);
    newState.put("createdAt", timestamp);
    newState.put("updatedAt", timestamp);
    newState.put("value", value);
    create(id, newState);
  }

  public void create(String id, Map<String, Object> data) throws CouchbaseLiteException {
    Document doc = database.getDocument(PREFIX + id);
    doc.putProperties(data);
  }

  public Map<String, Object> getMap(String id) {
    Document doc = database.getDocument(PREFIX + id);
    Map state = doc.getProperties();
    // Returns null both when the document has never been saved and when its "value" field is not a
    // Map.
    return (state == null) ? null : (state.get("value") instanceof Map ? (Map) state.get("value") : null);
  }

  public void updateMap(final String id, final Map<String, Object> value) throws CouchbaseLiteException {
    Document doc = database.getDocument(PREFIX + id);
    if (doc.getProperties() == null) {
      createMap(id, value);
    } else {
      doc.update(new Document.DocumentUpdater() {
        @Override
        public boolean update(UnsavedRevision newRevision) {
          // Starting from the current user properties keeps createdAt, documentType and id
          // unchanged.
          Map<String, Object> props = newRevision.getUserProperties();
          props.put("updatedAt", System.currentTimeMillis());
          props.put("value", value);
          newRevision.setUserProperties(props);
          return true;
        }
      });
    }
  }

  public void delete(String id) throws CouchbaseLiteException {
    Document doc = database.getDocument(PREFIX + id);
    // Deletes only when a current revision exists, so deleting an id that was never saved does
    // nothing.
    if (doc != null && doc.getCurrentRevision() != null) {
      doc.delete();
    }
  }

}
