package co.dorlevo.android.data;

/**
 * Plain holder; the no-arg constructor leaves all fields null.
 */
public class Contact {
    public String contactId;
    public String photoUri;
    public String name;

    public Contact() {

    }

    public Contact(String contactId, String name, String photoUri) {
        this.contactId = contactId;
        this.name = name;
        this.photoUri = photoUri;
    }
}
