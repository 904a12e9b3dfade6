/*
 * Tests the auto-reply the running service sends to incoming texts. setUp clears the last sent
 * message and a static contacts table, installs that table as the contacts provider, grants
 * location and signs the service in. Each test sets the auto-respond rule's share_location_with
 * parameter and broadcasts a driving status. It then delivers texts through receive, which builds
 * a PDU and broadcasts SMS_RECEIVED. lastSent reads and clears the one message ShadowSmsManager
 * remembers, so each assertion sees only the reply to the text just before it. The expected texts
 * come from menu and sms, which format the same string resources.
 */
package co.dorlevo.android.app;

import static co.dorlevo.android.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;

import co.dorlevo.android.R;
import co.dorlevo.android.TestServers;
import co.dorlevo.android.data.Friend;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.FriendModel;
import co.dorlevo.android.database.RuleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/** SMS_RECEIVED reaches the SmsReceiver the DorleVoService registers. */
@RunWith(RobolectricTestRunner.class)
public class SmsAutoAnswerTest {
    /** The device's contacts: phone number to contact id and name. */
    public static class Contacts extends ContentProvider {
        /**
         * Maps a number to its contact id and name. The map is static so the provider instance and
         * the test share it, and setUp clears it.
         */
        static final Map<String, String[]> byNumber = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // The stored pair is added as it is, so it fills the first two columns of whatever
            // projection the caller asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The number is the last path segment, as in a phone-lookup URI; an unknown number
            // yields an empty cursor.
            String[] contact = byNumber.get(uri.getLastPathSegment());
            if (contact != null) cursor.addRow(contact);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private RuleModel rules;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called for its side effect of clearing any message left by an earlier test; the return
        // value is ignored.
        lastSent();
        Contacts.byNumber.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestServers.signedInService(app);
        rules = new RuleModel(DorleVoApplication.getApplicationComponent().database());
    }

    private void shareLocationWith(String who) {
        // Looks up the stored auto-respond rule each time and writes the parameter on it.
        rules.saveRuleParameter(rules.getRuleByType(Rule.RULE_TYPE_AUTO_RESPOND_SMS).id, "share_location_with", who);
    }

    private void driving(int status) {
        // Idles after the broadcast so receivers have acted before the next step.
        app.sendBroadcast(new Intent("co.dorlevo.DRIVING_STATUS").putExtra("status", status));
        shadowOf(app.getMainLooper()).idle();
    }

    /** Delivers a text as the telephony stack does: a GSM SMS-DELIVER PDU, 7-bit body. */
    private void receive(String from, String body) {
        // Builds the PDU byte by byte; only the address and body bytes depend on the arguments.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Drops the plus sign, since the loop below turns each character into a single digit
        // value.
        String digits = from.replace("+", "");
        pdu.write(0);
        pdu.write(0x04);
        // The length written here counts digits, not the bytes that follow.
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits are written as swapped pairs, with the second digit in the high nibble, and an
        // odd count pads the last high nibble with 0xF. For example, 15550001111 becomes 0x51 0x55
        // 0x00 0x10 0x11 0xF1.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        // The last byte of this block is the body length in characters, which for 7-bit text is
        // the septet count.
        pdu.writeBytes(new byte[] {0, 0, 0x62, 0x21, 0x71, 0, 0, 0, 0, (byte) body.length()});
        // acc holds bits not yet written, and bits is how many of them there are.
        int bits = 0, acc = 0;
        for (char c : body.toCharArray()) {
            // Each character adds 7 bits above those pending. For "hi", 'h' (0x68) fills 7 bits
            // with nothing written yet; 'i' shifted by 7 makes acc 0x34E8 with 14 bits, so 0xE8 is
            // written and 6 bits (0x34) remain.
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc & 0xFF);
        }
        // Flushes the leftover bits; for "hi" this writes 0x34, so two characters take two bytes.
        if (bits > 0) pdu.write(acc);
        // Carries a one-element array of PDUs in "pdus" and the format name in "format".
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(app.getMainLooper()).idle();
    }

    /** The last text the app sent, as "to: text", or null; ShadowSmsManager keeps only that one. */
    private String lastSent() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams last = sms.getLastSentTextMessageParams();
        sms.clearLastSentTextMessageParams();
        // Formats the message as "to: text", the same shape sms and menu build.
        return last == null ? null : last.getDestinationAddress() + ": " + last.getText();
    }

    /**
     * The expected reply in the same "to: text" form, formatted from a string resource.
     */
    private String sms(String to, int text, Object... args) {
        return to + ": " + app.getString(text, args);
    }

    /** The menu, sent after the intro. */
    private String menu(String to, boolean withLocation) {
        // With location, "my location" is item 1 and the others move down to 2 and 3; without it,
        // "done driving" is 1 and "what is" is 2.
        String[] items = withLocation
                ? new String[] {app.getString(R.string.sms_reply_item_my_location, "1"),
                        app.getString(R.string.sms_reply_item_done_driving, "2"), app.getString(R.string.sms_reply_item_what_is, "3")}
                : new String[] {app.getString(R.string.sms_reply_item_done_driving, "1"), app.getString(R.string.sms_reply_item_what_is, "2")};
        // The intro, then the items joined by newlines, ending with one trailing newline.
        return to + ": " + app.getString(R.string.sms_reply_menu_intro) + String.join("\n", items) + "\n";
    }

    @Test
    public void driverAnswersAMenuAndItsChoices() throws Exception {
        String from = "+15550001111";
        shareLocationWith("everybody");
        driving(1);
        receive(from, "are you there");
        // An unrecognised text is answered with the menu, and "everybody" puts the location item
        // in it.
        assertEquals(menu(from, true), lastSent());

        receive(from, "1");
        // A fix is simulated after choice 1, and the reply is awaited only after that.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).simulateLocation(fix);
        idleUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        String link = lastSent();
        // The reply must be the share text plus exactly 12 word characters. \Q and \E quote the
        // expected prefix so its dots and slashes match literally.
        assertTrue(link, link.matches("\\Q" + sms(from, R.string.sms_reply_location_share, "https://locator.example/") + "\\E\\w{12}"));

        // "2 please" still selects item 2, so extra words may follow a choice.
        receive(from, "2 please");
        assertEquals(sms(from, R.string.sms_reply_done_confirmed), lastSent());
        receive(from, "3");
        assertEquals(sms(from, R.string.sms_reply_download_ios, app.getString(R.string.uriIOS)), lastSent());

        // driving(0) sends the sender the done-completed alert.
        driving(0);
        assertEquals(sms(from, R.string.sms_reply_done_completed_alert), lastSent());
        driving(1);
        // Once driving(1) is broadcast again, a new text gets the full menu again.
        receive(from, "and now?");
        assertEquals(menu(from, true), lastSent());
    }

    @Test
    public void locationIsOfferedOnlyAsShareLocationWithAllows() throws Exception {
        Contacts.byNumber.put("+15550002222", new String[] {"11", "Contact"});
        Contacts.byNumber.put("+15550003333", new String[] {"12", "Friend"});
        Contacts.byNumber.put("+15550005555", new String[] {"13", "Not a friend"});
        Friend friend = new Friend();
        friend.contactId = "12";
        friend.name = "Friend";
        // Only contact 12 is stored as a friend; contact 13 is in the contacts provider but is not
        // a friend.
        new FriendModel(DorleVoApplication.getApplicationComponent().database()).create(friend);
        driving(1);

        shareLocationWith("contacts");
        // With "contacts", a number found in the provider gets the location item, while 4444 is in
        // neither table and gets the shorter menu.
        receive("+15550002222", "hi");
        assertEquals(menu("+15550002222", true), lastSent());
        receive("+15550004444", "hi");
        assertEquals(menu("+15550004444", false), lastSent());
        // In the shorter menu, 1 is "done driving" and 2 is "what is".
        receive("+15550004444", "1");
        assertEquals(sms("+15550004444", R.string.sms_reply_done_confirmed), lastSent());
        receive("+15550004444", "2");
        assertEquals(sms("+15550004444", R.string.sms_reply_download_ios, app.getString(R.string.uriIOS)), lastSent());
        // 0 is no option of the shorter menu, and a phone number is no option at all.
        receive("+15550004444", "0");
        receive("+15550004444", "15550004444");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits about a second of wall time after the fix so that any late location reply would
        // have been sent before the check.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        // Neither invalid choice, nor the fix, produced a reply.
        assertNull(lastSent());

        // With "friends", only a number whose contact id belongs to a stored friend gets the
        // location item.
        shareLocationWith("friends");
        receive("+15550003333", "hi");
        assertEquals(menu("+15550003333", true), lastSent());
        receive("+15550005555", "hi");
        assertEquals(menu("+15550005555", false), lastSent());
    }

    @Test
    public void nothingIsSentWhileNotDrivingOrWithTheRuleOff() throws Exception {
        // Before any driving broadcast, a text gets no reply.
        receive("+15550007777", "hi");
        driving(1);
        // Even while driving, a short four-digit number gets no reply.
        receive("2525", "a short number");
        Rule rule = rules.getRuleByType(Rule.RULE_TYPE_AUTO_RESPOND_SMS);
        rule.enabled = false;
        rules.update(rule);
        receive("+15550007777", "hi");
        // ShadowSmsManager keeps only the last message and nothing clears it in between, so this
        // one null check covers all three texts.
        assertNull(lastSent());
    }
}
