/*
 * Replies automatically to incoming SMS while the user is driving, under the "auto_respond_sms"
 * rule. A sender's first message gets an intro and a numbered menu, and the sender is recorded in
 * a stored "interactions" map. Later messages from that sender are read as menu choices: share a
 * location link, get a "done driving" notice, or get app download links. setDriving clears the map
 * on every driving change and, when driving ends, texts everyone who asked for a notice. The menu
 * numbering built in buildMenu and the choice shift in onReceive both depend on canShareLocation,
 * so they must stay in step.
 */
package co.dorlevo.android.services;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Pair;

import co.dorlevo.android.R;
import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.commands.LocationCommand;
import co.dorlevo.android.data.Contact;
import co.dorlevo.android.data.Friend;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.FriendModel;
import co.dorlevo.android.database.RuleModel;
import co.dorlevo.android.database.SensorsDatabase;
import co.dorlevo.android.database.StateModel;
import co.dorlevo.android.rest.Locator;
import co.dorlevo.android.rx.LocatorProvider;
import co.dorlevo.android.util.Analytics;
import co.dorlevo.android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class SmsReceiver extends BroadcastReceiver {

	/**
	 * Tag passed to Log calls in this class.
	 */
	public static final String TAG = SmsReceiver.class.getName();
	public static final String SUFFIX = ". ";
	/**
	 * Key under which stateModel keeps one map from sender address to that sender's per-sender
	 * state map.
	 */
	public static final String INTERACTIONS_STATE = "interactions";

	/**
	 * Set once in the constructor and used by getContacts and setDriving; onReceive uses its own
	 * context parameter instead.
	 */
	private Context context;

    /**
     * Labels shown in the menu; when location can't be shared, buildMenu reuses "1" and "2" for
     * done driving and what-is-this.
     */
    public static final String MENU_OPTION_LOCATION = "1";
    public static final String MENU_OPTION_DONE_DRIVING = "2";
    public static final String MENU_OPTION_WHAT_IS_THIS = "3";

    @Inject
    Database database;

    @Inject
    RuleModel ruleModel;

    @Inject
    StateModel stateModel;

    @Inject
    FriendModel friendModel;

    @Inject
    SensorsDatabase sensorsDatabase;

    @Inject
    LocationCommand locationCommand;

    /**
     * userToken, name and email are sent with the locator request in sendLocation.
     */
    private String apiKey;
    private String userToken;
    private String userId;
    private String name;
    private String email;

    /**
     * Stays null until the first setDriving call, so that call can seed the value without counting
     * as a state change.
     */
    private Boolean driving = null;

    /**
     * Addresses that chose "done driving"; onReceive adds each address once, and the list is
     * emptied after the notices go out.
     */
    private List<String> doneDrivingNotices;

    private static final String STATE_IS_CONTACT = "isContact";
    private static final String STATE_IS_FRIEND = "isFriend";

	public SmsReceiver(Context context) {
        // Must run first so the injected fields are set before any of them is used.
        DorleVoApplication.getApplicationComponent().inject(this);

        doneDrivingNotices = new ArrayList<>();
        this.context = context;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Example: the first call seeds the value and nothing else happens; true then false clears
	 * interactions, texts each listed address and empties the list; false then true only clears
	 * interactions.
	 */
	public synchronized void setDriving(boolean driving) {

        // Setting driving for the first time
        if ( this.driving == null ) {
            // With the value seeded, the next check sees no change on the first call.
            this.driving = driving;
        }

        // Driving state changed
        if ( this.driving != driving ) {

            // Clear state
            interactionsClear();
        }

        // User got out of the car
        if ( this.driving && ! driving ) {

            // Send a "done driving" SMS to drivers who asked
            for (String drivingNotifier: doneDrivingNotices ) {
                // One SMS per address that asked.
                SmsManager sms = SmsManager.getDefault();
                sms.sendTextMessage(drivingNotifier, null, context.getString(R.string.sms_reply_done_completed_alert), null, null);

                logEvent("Done Driving");
            }

            // We sent all notices out.  Clear the list.
            doneDrivingNotices.clear();
        }

        // Assigned last so the checks above compare against the previous value.
        this.driving = driving;
	}

    public boolean isDriving() {
        return driving;
    }

	/**
	 * Asks for a locator for this sender that lasts expires seconds, with callbacks on the main
	 * thread. On error the sender gets an error reply; each locator received starts
	 * locationCommand and sends the sender a link built from the locator id.
	 */
	private void sendLocation(final Context context, final SmsManager sms, final String address, final long expires) {
        LocatorProvider locatorProvider = new LocatorProvider(context);
        locatorProvider.getLocator(userToken, name, email, address, expires)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Locator>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        sms.sendTextMessage(address, null, context.getString(R.string.sms_reply_location_error), null, null);
                        Log.exception(TAG, "Error getting locator url.", e);
                    }

                    @Override
                    public void onNext(Locator locator) {
                        // Gets the same seconds value as the locator request.
                        locationCommand.runFor(expires);
                        final String url = "https://locator.example/" + locator.id;
                        sms.sendTextMessage(address, null, context.getString(R.string.sms_reply_location_share, url), null, null);
                    }
                });
    }

    private void logEvent(String type) {
        // Every event goes under "Automatic SMS", with the type as the "Message Type" value.
        Analytics.logEvent("Automatic SMS", new Pair("Message Type", type));
    }

	@Override
    public void onReceive(Context context, Intent intent) {

        // Get Rule
        Rule autoRespond = ruleModel.getRuleByType("auto_respond_sms");
        // Compared case-insensitively with "everybody", "contacts" and "friends"; any other value
        // makes canShareLocation false.
        String sendLocationTo = (String) autoRespond.getParameter("share_location_with");

        // Only show menu if driving
        if ( !driving ) {
            Log.info("Not driving, no need to send SMS");
        }
		else if (! autoRespond.enabled ) {
            Log.info("Rule not enabled.");
        }
        else {

            //---get the SMS message passed in---
            intent.getExtras();
            SmsMessage[] msgs = null;

            //---retrieve the SMS messages received---
            msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // Only the first message from the intent is used, for both the address and the body.
            Log.debug(TAG, msgs[0].getMessageBody());

            SmsManager sms = SmsManager.getDefault();

            //---process the incoming SMS message---
            final String address = msgs[0].getOriginatingAddress();

            // Ignore short numbers.  Automatic numbers.
            if ( address.length() > 6 ) {
                final String body = msgs[0].getDisplayMessageBody();

                final Resources res = context.getResources();

                // First message from this sender: send the menu and remember the sender
                if ( !interactionsContain(address) ) {
                    boolean isContact = false;
                    boolean isFriend = false;

                    // Don't bother looking up contact and friend information if we will respond to everybody.
                    if ( ! sendLocationTo.equalsIgnoreCase("everybody") ) {
                        List<Contact> contacts = getContacts(address);
                        isContact = contacts.size() > 0;

                        // Friends are looked up only under the "friends" policy; under "contacts"
                        // isFriend stays false.
                        if ( sendLocationTo.equalsIgnoreCase("friends") ) {
                            isFriend = isContact && isFriend((contacts));
                        }
                    }

                    final String intro = res.getString(R.string.sms_reply_intro);
                    final boolean shareLocation = canShareLocation(isContact, isFriend, sendLocationTo);
                    final String menu = buildMenu(context, shareLocation);

                    // Intro and menu go out as two separate messages, in this order.
                    sms.sendTextMessage(address, null, intro, null, null);
                    sms.sendTextMessage(address, null, menu, null, null);

                    // Stored so that the sender's next message is mapped to options with the same
                    // share decision the menu was built from, without another contact lookup.
                    Map<String, Object> state = new HashMap<>();
                    state.put(STATE_IS_CONTACT, isContact);
                    state.put(STATE_IS_FRIEND, isFriend);

                    // Next message from this sender is treated as a menu choice.
                    interactionsAdd(address, state);
                    logEvent("Menu");
                }

                else {
                    Map<String, Object> interactionState = interactionsGet(address);
                    boolean isContact = (Boolean)interactionState.get(STATE_IS_CONTACT);
                    boolean isFriend = (Boolean)interactionState.get(STATE_IS_FRIEND);

                    // Does it seem like a command?
                    String[] parts = body.split("\\s+");
                    // Up to nine digits, so the number always fits an Integer.
                    if ( parts[0].matches("\\d{1,9}") ) {
                        Integer userChoice = Integer.parseInt(parts[0]);

                        // Human choices start at option 1
                        // If we can share our location, then the menu will
                        // start at option 1.
                        // If we can't share our location, 1 is already "Done Driving",
                        // so we need to advance by one. 0 is no option and stays 0.
                        if ( ! canShareLocation(isContact, isFriend, sendLocationTo) && userChoice > 0 ) {
                            userChoice++;
                        }

                        // A number with no case sends nothing; the sender stays in interactions,
                        // so their next message is read as a choice again.
                        switch (userChoice) {

                            case 1:
                                // Stored in minutes; for example 15 becomes 900 seconds for
                                // sendLocation.
                                final Integer minutes = (Integer)autoRespond.getParameter("locator_expiration");
                                sendLocation(context, sms, address, minutes * 60);
                                logEvent("Location");
                                break;

                            case 2:
                                if ( ! doneDrivingNotices.contains(address) ) {
                                    doneDrivingNotices.add(address);
                                }
                                sms.sendTextMessage(address, null, res.getString(R.string.sms_reply_done_confirmed), null, null);
                                logEvent("Done Driving Ready");
                                break;

                            case 3:
                                // The two platform links are sent as separate messages.
                                final String uriAndroid = res.getString(R.string.uriAndroid);
                                final String uriIOS = res.getString(R.string.uriIOS);
                                sms.sendTextMessage(address, null, res.getString(R.string.sms_reply_download_android, uriAndroid), null, null);
                                sms.sendTextMessage(address, null, res.getString(R.string.sms_reply_download_ios, uriIOS), null, null);
                                logEvent("About");
                                break;
                        }
                    }
                }
            }
        }
    }

	public boolean isContact(String phoneNumber) {
		// True when the lookup finds at least one contact for the number.
		return (getContacts(phoneNumber) != null && getContacts(phoneNumber).size() > 0);
	}

    /**
     * Returns true as soon as one contact id has a Friend record; an empty list gives false.
     */
    public boolean isFriend(List<Contact> contacts) {

        boolean friendFound = false;

        for ( Contact contact : contacts ) {
            Friend friend = friendModel.findByContactId(contact.contactId);
            if ( friend != null ) {
                friendFound = true;
                break;
            }
        }

        return friendFound;
    }

	public List<Contact> getContacts(String phoneNumber) {
		List<Contact> contacts = new ArrayList<>();

		// Looks up contacts through the PhoneLookup filter URI, using the URI-encoded number.
		final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		final ContentResolver cr = context.getContentResolver();
		Cursor contactLookup = cr.query(uri, new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);

		// A null cursor or one with no rows gives an empty list, never null.
		if ( contactLookup != null && contactLookup.getCount() > 0 ) {

			while ( contactLookup.moveToNext() ) {
				String name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String contactId = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup._ID));
				// Only the id and display name are filled; the third argument is null.
				Contact contact = new Contact(contactId, name, null);

				contacts.add(contact);
			}
		}

		// The cursor is closed whenever the query returned one.
		if ( contactLookup != null ) {
			contactLookup.close();
		}

		return contacts;
	}

    /**
     * Sharing gives three lines: location "1", done driving "2", about "3". Otherwise two lines:
     * done driving "1", about "2". Each line ends with a newline.
     */
    public String buildMenu(Context context, boolean shareLocation) {

        Resources res = context.getResources();

        String menu = res.getString(R.string.sms_reply_menu_intro);

        if ( shareLocation ) {
            menu = menu
                    + res.getString(R.string.sms_reply_item_my_location, MENU_OPTION_LOCATION) + "\n"
                    + res.getString(R.string.sms_reply_item_done_driving, MENU_OPTION_DONE_DRIVING) + "\n"
                    + res.getString(R.string.sms_reply_item_what_is, MENU_OPTION_WHAT_IS_THIS) + "\n";
        }
        else {
            menu = menu
                    + res.getString(R.string.sms_reply_item_done_driving, MENU_OPTION_LOCATION) + "\n"
                    + res.getString(R.string.sms_reply_item_what_is, MENU_OPTION_DONE_DRIVING) + "\n";
        }

        return menu;
    }

    /**
     * && binds tighter than ||, so "everybody" alone is enough; "contacts" needs isContact and
     * "friends" needs isFriend.
     */
    private boolean canShareLocation(boolean isContact, boolean isFriend, String sendLocationTo) {
        return sendLocationTo.equalsIgnoreCase("everybody")
        || isContact && sendLocationTo.equalsIgnoreCase("contacts")
        || isFriend && sendLocationTo.equalsIgnoreCase("friends");
    }

    /**
     * Removes the whole map, so every sender gets the menu again with their next message; storage
     * errors are logged, not rethrown.
     */
    private void interactionsClear() {
        try {
            stateModel.delete(INTERACTIONS_STATE);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            Log.exception(TAG, "Error deleting interactions state.", e);
        }
    }

    /**
     * Reads, changes and writes back the whole map; an existing entry for the same address is
     * replaced.
     */
    private void interactionsAdd(String address, Map<String, Object> interactionState) {
        Map<String, Object> interactions = stateModel.getMap(INTERACTIONS_STATE);

        if ( interactions == null ) {
            interactions = new HashMap<>(1);
        }

        interactions.put(address, interactionState);

        try {
            stateModel.updateMap(INTERACTIONS_STATE, interactions);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            Log.exception(TAG, "Error updating interactions state.", e);
        }
    }

    /**
     * Returns the state map stored for this address by interactionsAdd.
     */
    private Map<String, Object> interactionsGet(String address) {
        Map<String, Object> interactions = stateModel.getMap(INTERACTIONS_STATE);

        return (Map<String, Object>) interactions.get(address);
    }

    private boolean interactionsContain(String address) {
        Map<String, Object> interactions = stateModel.getMap(INTERACTIONS_STATE);
        // False until any sender has been recorded.
        return interactions != null && interactions.containsKey(address);
    }

}
