package co.dorlevo.android.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import co.dorlevo.android.TestServers;
import co.dorlevo.android.app.AuthenticationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J20: the calendar events DorleVoService's CalendarEventRunner sends, from a device calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventRunnerTest {
    private static final long HOUR = 3600_000L;

    /** The device calendar: its three tables in SQLite, queried as the calendar provider is. */
    public static class Calendar extends ContentProvider {
        static SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER, " + Calendars.ACCOUNT_NAME + ", "
                    + Calendars.CALENDAR_DISPLAY_NAME + ", " + Calendars.OWNER_ACCOUNT + ", " + Calendars.ACCOUNT_TYPE + ", "
                    + Calendars.VISIBLE + " INTEGER, " + Calendars.CALENDAR_COLOR + " INTEGER)");
            db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER, " + Events.CALENDAR_ID + " INTEGER, " + Events.ALL_DAY
                    + " INTEGER, " + Events.AVAILABILITY + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.DTSTART + " INTEGER, "
                    + Events.EVENT_LOCATION + ", " + Events.ORGANIZER + ", " + Events.TITLE + ", " + Events.ACCOUNT_NAME + ", "
                    + Events.STATUS + " INTEGER)");
            db.execSQL("CREATE TABLE attendees (" + Attendees.EVENT_ID + " INTEGER, " + Attendees.ATTENDEE_EMAIL + ", "
                    + Attendees.ATTENDEE_NAME + ", " + Attendees.ATTENDEE_RELATIONSHIP + " INTEGER, " + Attendees.ATTENDEE_STATUS + " INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { db.insert(uri.getPathSegments().get(0), null, values); return uri; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        calendar(1, "me@example.com", 1);
        calendar(2, "me@example.com", 0);
        long now = System.currentTimeMillis();
        event(10, 1, "Dentist", now + HOUR, now + 2 * HOUR);
        event(11, 1, "Too soon", now + 60_000, now + HOUR);
        event(12, 1, "Next week", now + 7 * 24 * HOUR, now + 7 * 24 * HOUR + HOUR);
        event(13, 2, "Hidden calendar", now + HOUR, now + 2 * HOUR);
        attendee(10, "ann@example.com", "Ann", Attendees.RELATIONSHIP_ORGANIZER, 1);
        attendee(10, "bob@example.com", "Bob", Attendees.RELATIONSHIP_ATTENDEE, 2);
        Telemetry.runMqttService(app);
    }

    private void calendar(long id, String account, int visible) {
        ContentValues v = new ContentValues();
        v.put(Calendars._ID, id);
        v.put(Calendars.ACCOUNT_NAME, account);
        v.put(Calendars.OWNER_ACCOUNT, account);
        v.put(Calendars.VISIBLE, visible);
        app.getContentResolver().insert(Calendars.CONTENT_URI, v);
    }

    private void event(long id, long calendarId, String title, long start, long end) {
        ContentValues v = new ContentValues();
        v.put(Events._ID, id);
        v.put(Events.CALENDAR_ID, calendarId);
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, end);
        v.put(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
        v.put(Events.STATUS, Events.STATUS_CONFIRMED);
        app.getContentResolver().insert(Events.CONTENT_URI, v);
    }

    private void attendee(long eventId, String email, String name, int relationship, int status) {
        ContentValues v = new ContentValues();
        v.put(Attendees.EVENT_ID, eventId);
        v.put(Attendees.ATTENDEE_EMAIL, email);
        v.put(Attendees.ATTENDEE_NAME, name);
        v.put(Attendees.ATTENDEE_RELATIONSHIP, relationship);
        v.put(Attendees.ATTENDEE_STATUS, status);
        app.getContentResolver().insert(Attendees.CONTENT_URI, v);
    }

    @Test
    public void upcomingEventsWithAttendeesAreSentAtThePollPeriod() throws Exception {
        TestServers.signedInService(app);
        String userId = AuthenticationManager.getUserId(app);

        JSONArray events = Telemetry.published("data/calendar", userId, "Dentist").getJSONArray("events");
        assertEquals(1, events.length());
        JSONObject dentist = events.getJSONObject(0);
        assertEquals("busy", dentist.getString("availability"));
        assertEquals("confirmed", dentist.getString("status"));
        JSONArray attendees = dentist.getJSONArray("attendees");
        assertEquals(2, attendees.length());
        assertEquals("ann@example.com", attendees.getJSONObject(0).getString("email"));
        assertEquals("organizer", attendees.getJSONObject(0).getString("relationship"));
        assertEquals("canceled", attendees.getJSONObject(1).getString("status"));

        // The next read comes a poll period (the default, 5 minutes) later.
        long now = System.currentTimeMillis();
        event(14, 1, "Lunch", now + 3 * HOUR, now + 4 * HOUR);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(2, Telemetry.published("data/calendar", userId, "Lunch").getJSONArray("events").length());

        // A new period from the settings reads at once.
        event(15, 1, "Gym", now + 5 * HOUR, now + 6 * HOUR);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dorlevo.calendar.pollPeriod", "1").commit();
        assertEquals(3, Telemetry.published("data/calendar", userId, "Gym").getJSONArray("events").length());
    }
}
