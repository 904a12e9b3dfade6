package co.dorlevo.android.app;

import static co.dorlevo.android.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J15: SMS_RECEIVED reaches the SmsReceiver the DorleVoService registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsAutoAnswerTest.RecordingSmsManager.class)
public class SmsAutoAnswerTest {
    /** Every text the app sends, as "to: text" (ShadowSmsManager keeps only the last one). */
    static final List<String> sent = new ArrayList<>();

    @Implements(SmsManager.class)
    public static class RecordingSmsManager extends ShadowSmsManager {
        @Implementation
        @Override
        protected void sendTextMessage(String to, String sc, String text, PendingIntent s, PendingIntent d) {
            sent.add(to + ": " + text);
        }
    }

    /** The device's contacts: phone number to contact id and name. */
    public static class Contacts extends ContentProvider {
        static final Map<String, String[]> byNumber = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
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
        sent.clear();
        Contacts.byNumber.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestServers.signedInService(app);
        rules = new RuleModel(DorleVoApplication.getApplicationComponent().database());
    }

    private void shareLocationWith(String who) {
        rules.saveRuleParameter(rules.getRuleByType(Rule.RULE_TYPE_AUTO_RESPOND_SMS).id, "share_location_with", who);
    }

    private void driving(int status) {
        app.sendBroadcast(new Intent("co.dorlevo.DRIVING_STATUS").putExtra("status", status));
        shadowOf(app.getMainLooper()).idle();
    }

    /** Delivers a text as the telephony stack does: a GSM SMS-DELIVER PDU, 7-bit body. */
    private void receive(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.writeBytes(new byte[] {0, 0, 0x62, 0x21, 0x71, 0, 0, 0, 0, (byte) body.length()});
        int bits = 0, acc = 0;
        for (char c : body.toCharArray()) {
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc & 0xFF);
        }
        if (bits > 0) pdu.write(acc);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(app.getMainLooper()).idle();
    }

    private List<String> takeSent() {
        List<String> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }

    private String menu(String to, boolean withLocation) {
        String[] items = withLocation
                ? new String[] {app.getString(R.string.sms_reply_item_my_location, "1"),
                        app.getString(R.string.sms_reply_item_done_driving, "2"), app.getString(R.string.sms_reply_item_what_is, "3")}
                : new String[] {app.getString(R.string.sms_reply_item_done_driving, "1"), app.getString(R.string.sms_reply_item_what_is, "2")};
        return to + ": " + app.getString(R.string.sms_reply_menu_intro) + String.join("\n", items) + "\n";
    }

    private List<String> greeting(String to, boolean withLocation) {
        return Arrays.asList(to + ": " + app.getString(R.string.sms_reply_intro), menu(to, withLocation));
    }

    @Test
    public void driverAnswersAMenuAndItsChoices() throws Exception {
        String from = "+15550001111";
        shareLocationWith("everybody");
        driving(1);
        receive(from, "are you there");
        assertEquals(greeting(from, true), takeSent());

        receive(from, "1");
        LocationManager locations = (LocationManager) app.getSystemService(app.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-73.6);
        shadowOf(locations).simulateLocation(fix);
        idleUntil(() -> !sent.isEmpty());
        String link = takeSent().get(0);
        assertTrue(link, link.matches("\\Q" + from + ": " + app.getString(R.string.sms_reply_location_share, "https://locator.example/")
                + "\\E[0-9a-f]{12}"));

        receive(from, "2 please");
        assertEquals(Arrays.asList(from + ": " + app.getString(R.string.sms_reply_done_confirmed)), takeSent());
        receive(from, "3");
        assertEquals(Arrays.asList(
                from + ": " + app.getString(R.string.sms_reply_download_android, app.getString(R.string.uriAndroid)),
                from + ": " + app.getString(R.string.sms_reply_download_ios, app.getString(R.string.uriIOS))), takeSent());

        driving(0);
        assertEquals(Arrays.asList(from + ": " + app.getString(R.string.sms_reply_done_completed_alert)), takeSent());
        receive(from, "hello again");
        assertEquals(0, takeSent().size());
        driving(1);
        receive(from, "and now?");
        assertEquals(greeting(from, true), takeSent());
    }

    @Test
    public void locationIsOfferedOnlyAsShareLocationWithAllows() throws Exception {
        Contacts.byNumber.put("+15550002222", new String[] {"11", "Contact"});
        Contacts.byNumber.put("+15550003333", new String[] {"12", "Friend"});
        Contacts.byNumber.put("+15550005555", new String[] {"13", "Not a friend"});
        Friend friend = new Friend();
        friend.contactId = "12";
        friend.name = "Friend";
        new FriendModel(DorleVoApplication.getApplicationComponent().database()).create(friend);
        driving(1);

        shareLocationWith("contacts");
        receive("+15550002222", "hi");
        assertEquals(greeting("+15550002222", true), takeSent());
        receive("+15550004444", "hi");
        assertEquals(greeting("+15550004444", false), takeSent());
        receive("+15550004444", "1");
        assertEquals(Arrays.asList("+15550004444: " + app.getString(R.string.sms_reply_done_confirmed)), takeSent());
        receive("+15550004444", "2");
        assertEquals(2, takeSent().size());

        shareLocationWith("friends");
        receive("+15550003333", "hi");
        assertEquals(greeting("+15550003333", true), takeSent());
        receive("+15550005555", "hi");
        assertEquals(greeting("+15550005555", false), takeSent());

        driving(0);
        assertEquals(Arrays.asList("+15550004444: " + app.getString(R.string.sms_reply_done_completed_alert)), takeSent());
    }

    @Test
    public void nothingIsSentWhileNotDrivingOrWithTheRuleOff() throws Exception {
        receive("+15550007777", "hi");
        driving(1);
        receive("2525", "a short number");
        Rule rule = rules.getRuleByType(Rule.RULE_TYPE_AUTO_RESPOND_SMS);
        rule.enabled = false;
        rules.update(rule);
        receive("+15550007777", "hi");
        assertEquals(0, takeSent().size());
    }
}
