package co.dorlevo.android.data;

/**
 * A contact the user picked as a friend. id is null until FriendModel stores it.
 */
public class Friend {
    public String id;
    public String contactId;
    public String name;
    public String photoUri;
    public String userId;

    /**
     * True when the contact has a photo to show instead of the initial of the name.
     */
    public boolean hasPhoto() {
        return photoUri != null;
    }

    public String getName() {
        return name;
    }
}
