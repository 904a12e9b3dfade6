package co.dorlevo.android.app;

import static co.dorlevo.android.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;

import co.dorlevo.android.R;
import co.dorlevo.android.TestServers;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.RuleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/** A sent SMS tagged #location, seen by the enabled outgoing_sms rule of a running service. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingLocationTest {
    /**
     * The root SMS URI, used both as the notification target and to look up registered observers.
     */
    static final Uri SMS = Uri.parse("content://sms/");

    /** The device's SMS store, newest first, telling observers of content://sms/ of each write. */
    public static class SmsStore extends ContentProvider {
        /**
         * Rows are kept in insertion order. The list is static so the provider instance
         * Robolectric creates and the test share it, and setUp empties it because static state
         * outlives a test.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /**
         * Every cursor handed out is kept so the test can check that each one was closed after the
         * observer read it.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"address", "body", "type", "date"});
            // Rows are added last to first, which gives the newest-first order. Projection,
            // selection and sort are ignored, so every query sees all four columns of every row.
            for (int i = rows.size() - 1; i >= 0; i--) cursor.addRow(rows.get(i));
            cursors.add(cursor);
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues v) {
            rows.add(new Object[] {v.get("address"), v.get("body"), v.get("type"), v.get("date")});
            getContext().getContentResolver().notifyChange(SMS, null);
            return Uri.withAppendedPath(SMS, String.valueOf(rows.size()));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The lists are emptied before the provider is registered so rows and cursors from an
        // earlier test cannot leak into this one.
        SmsStore.rows.clear();
        SmsStore.cursors.clear();
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestServers.signedInService(app);
        sms = shadowOf(SmsManager.getDefault());
        // Clears any message left by an earlier test, so a later null check means nothing was sent
        // in this one.
        sms.clearLastSentTextMessageParams();
        idleUntil(() -> !shadowOf(app.getContentResolver()).getContentObservers(SMS).isEmpty());
    }

    private void insert(String to, String body) {
        ContentValues values = new ContentValues();
        values.put("address", to);
        values.put("body", body);
        values.put("type", 2);
        values.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
    }

    private AlertDialog send(String to, String body) throws Exception {
        // Captures the current dialog so the wait below ends only when a new one appears, not on a
        // dialog left from an earlier send.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        insert(to, body);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every dialog returned here must carry the outgoing-share prompt.
        assertEquals(app.getString(R.string.sms_outgoing_share_message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void yesTextsALocatorLinkNoSendsNothingAndADisabledRuleAsksNothing() throws Exception {
        send("+15550008888", "Running late #location").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs pending main-thread work so that any send the negative button might trigger has
        // happened before the null check.
        shadowOf(app.getMainLooper()).idle();
        assertNull(sms.getLastSentTextMessageParams());
        // Every cursor the observer queried must already be closed once the dialog has been
        // answered.
        for (Cursor cursor : SmsStore.cursors) assertTrue(cursor.isClosed());

        send("+15550009999", "Where are you? #location").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("+15550009999", sms.getLastSentTextMessageParams().getDestinationAddress());
        String text = sms.getLastSentTextMessageParams().getText();
        // The prefix is the share string formatted with the locator base URL.
        String prefix = app.getString(R.string.sms_reply_location_share, "https://locator.example/");
        // startsWith alone would accept the bare prefix, so the length check also requires a
        // non-empty suffix after it.
        assertTrue(text, text.startsWith(prefix) && text.length() > prefix.length());

        RuleModel rules = new RuleModel(DorleVoApplication.getApplicationComponent().database());
        Rule rule = rules.getRuleByType(Rule.RULE_TYPE_OUTGOING_SMS);
        rule.enabled = false;
        rules.update(rule);
        idleUntil(() -> shadowOf(app.getContentResolver()).getContentObservers(SMS).isEmpty());
        sms.clearLastSentTextMessageParams();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        insert("+15550007777", "On my way #location");
        shadowOf(app.getMainLooper()).idle();
        // The same dialog as before means the #location text raised no new prompt.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(sms.getLastSentTextMessageParams());
    }
}
