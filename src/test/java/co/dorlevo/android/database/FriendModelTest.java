package co.dorlevo.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.data.Friend;

import com.couchbase.lite.QueryRow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: friends picked from the contacts, kept by contact id and listed by name. */
@RunWith(RobolectricTestRunner.class)
public class FriendModelTest {
    private final FriendModel friendModel = new FriendModel(DorleVoApplication.getApplicationComponent().database());

    /** What FriendsFragment does with a picked contact. */
    private void pick(String contactId, String name) throws Exception {
        Friend friend = friendModel.findByContactId(contactId);
        if (friend == null) {
            friend = new Friend();
        }
        friend.contactId = contactId;
        friend.name = name;
        friend.userId = "u1";
        friendModel.createOrUpdate(friend);
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (QueryRow row : friendModel.friendsByNameQuery().run()) {
            names.add(FriendModel.mapToFriend(row.getDocument().getProperties()).name);
        }
        return names;
    }

    @Test
    public void pickingAContactAddsItOnceUpdatesItByContactIdAndLongPressRemovesIt() throws Exception {
        pick("7", "bob");
        pick("3", "Carol");
        pick("9", "alice");
        pick("7", "Bob Smith");

        assertEquals(List.of("alice", "Bob Smith", "Carol"), names());
        Friend bob = friendModel.findByContactId("7");
        assertEquals("Bob Smith", bob.name);
        assertNotNull(bob.id);
        assertNull(friendModel.findByContactId("8"));

        friendModel.delete(bob);
        assertNull(friendModel.findByContactId("7"));
        assertEquals(List.of("alice", "Carol"), names());
    }
}
