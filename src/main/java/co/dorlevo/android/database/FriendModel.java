package co.dorlevo.android.database;

import co.dorlevo.android.data.Friend;
import co.dorlevo.android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Stores friends in the couchbase lite database.
 * <p/>
 * This class gets created via dependency injection
 *
 */
public class FriendModel {
    /**
     * Views are looked up by these names on every call, so renaming one makes a new, empty index
     * under the new name.
     */
    public static final String  TAG                       = FriendModel.class.getName();
    public static final String  DOC_TYPE                  = "friend";
    public static final String  PREFIX                    = "friend::";
    private static final String VIEW_FRIEND_BY_CONTACT_ID = "friendByContactId";
    private static final String VIEW_FRIENDS_BY_NAME      = "friendsByName";

    private Database database;


    /**
     * Constructor used by dagger
     *
     * @param database instance of couchbase lite database to use
     */
    @Inject
    public FriendModel(Database database) {
        this.database = database;
        initializeViews();
    }

    /**
     * Initialize the views that will be used for this model
     */
    private void initializeViews() {
        View viewFriendsByName = database.getView(VIEW_FRIENDS_BY_NAME);
        // The "1" passed to setMap is the map version; the index is rebuilt only when this string
        // changes.
        viewFriendsByName.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                // This map runs over every document in the shared database, so it filters on the
                // documentType field.
                String documentType = (String) document.get("documentType");
                String name = (String) document.get("name");
                // The type match ignores case. Friends are keyed by name, and the emitted value is
                // only the type string.
                if (documentType != null && documentType.equalsIgnoreCase(FriendModel.DOC_TYPE)) {
                    emitter.emit(name, documentType);
                }
            }
        }, "1");  /* increment version if map logic needs to change */

        View viewFriendByContactId = database.getView(VIEW_FRIEND_BY_CONTACT_ID);
        viewFriendByContactId.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                String documentType = (String) document.get("documentType");
                if (documentType != null && documentType.equalsIgnoreCase(FriendModel.DOC_TYPE)) {
                    String key = (String) document.get("contactId");
                    // The whole document is emitted as the value, keyed by contactId.
                    emitter.emit(key, document);
                }
            }
        }, "1");  /* increment version if map logic needs to change */
    }

    public Query friendsByNameQuery() {
        View view = database.getView(VIEW_FRIENDS_BY_NAME);
        return view.createQuery();
    }

    /**
     * Store a new friend in the couchbase database
     *
     * @param friend friend to be created
     */
    public void create(Friend friend) throws CouchbaseLiteException {
        // friend.id holds the bare lowercase UUID, and the document id adds PREFIX. update and
        // delete rebuild the id the same way, as PREFIX + friend.id.
        String uuid = UUID.randomUUID().toString().toLowerCase();
        String docId = PREFIX + uuid;
        // This is set before friendToMap so the stored "id" property matches the document id
        // suffix.
        friend.id = uuid;
        Document doc = database.getDocument(docId);
        doc.putProperties(friendToMap(friend));
    }

    /**
     * Update an existing entry for a friend
     *
     * @param friend the value of friend to be updated
     */
    public void update(final Friend friend) throws CouchbaseLiteException {
        Document doc = database.getDocument(FriendModel.PREFIX + friend.id);
        doc.update(new Document.DocumentUpdater() {
            @Override
            public boolean update(UnsavedRevision newRevision) {
                // Merges over the current properties, so keys not written by friendToMap survive,
                // while null fields overwrite stored values with null.
                Map<String, Object> props = newRevision.getUserProperties();
                props.putAll(friendToMap(friend));
                newRevision.setUserProperties(props);
                // Returning true saves the new revision.
                return true;
            }
        });
    }

    /**
     * Create a new friend in the couchbase database, or update it if it already has an id
     *  @param friend friend to be created or updated
     *
     */
    public void createOrUpdate(Friend friend) throws CouchbaseLiteException {
        // A null id is the only sign that the friend has never been stored.
        if (friend.id == null) {
            create(friend);
        } else {
            update(friend);
        }
    }


    /**
     * Remove the specified friend from the couchbase for local device
     * NOTE: This does not affect the user's stored contacts, only the friends
     */
    public void delete(Friend friend) {
        Document doc = database.getDocument(FriendModel.PREFIX + friend.id);
        try {
            doc.delete();
        } catch (CouchbaseLiteException e) {
            // Delete failures are only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Find a single record by its contact id
     *  @param contactId contact id to look up
     */
    public Friend findByContactId(String contactId) {
        Friend friend = null;
        View view = database.getView(VIEW_FRIEND_BY_CONTACT_ID);
        Query query = view.createQuery();
        // This is an exact-key lookup on the contactId view.
        query.setKeys(Collections.singletonList(contactId));
        try {
            QueryEnumerator qe = query.run();
            if (qe.getCount() > 0) {
                // Duplicates are logged, and the first row returned is used anyway.
                if (qe.getCount() > 1) {
                    Log.error(TAG, "Too many records for contactId = " + contactId);
                }
                QueryRow row = qe.getRow(0);
                friend = FriendModel.mapToFriend(row.getDocument().getProperties());
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        // Null when there is no match or the query failed.
        return friend;
    }

    /** Marshalling utility methods */

    /**
     * This is the only translation that should ever be made between the data class and how
     * it appears in couchbase lite
     *
     * @param f friend to be saved to data storage
     * @return the friend marshalled as a map for couchbase lite
     */
    public static Map<String, Object> friendToMap(Friend f) {
        Map<String, Object> map = new HashMap<>();
        // This must equal DOC_TYPE, or neither view will index the document.
        map.put("documentType", "friend");
        map.put("id", f.id);
        map.put("contactId", f.contactId);
        map.put("name", f.name);
        map.put("photoUri", f.photoUri);
        map.put("userId", f.userId);
        return map;
    }

    /**
     * Convert a map value obtained from couchbase lite into a corresponding friend data value
     *
     * @param map value of friend properties as loaded from couchbase lite
     * @return a friend data value representing those properties
     */
    public static Friend mapToFriend(Map<String, Object> map) {
        Friend friend = new Friend();
        // A null or empty map gives a Friend with every field null, not a null result.
        if (map != null && !map.isEmpty()) {
            friend.id = (String) map.get("id");
            friend.name = (String) map.get("name");
            friend.contactId = (String) map.get("contactId");
            friend.photoUri = (String) map.get("photoUri");
            friend.userId = (String) map.get("userId");
        }
        return friend;
    }
}
