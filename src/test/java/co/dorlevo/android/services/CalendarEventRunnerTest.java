package co.dorlevo.android.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The calendar events DorleVoService's CalendarEventRunner sends, from a device calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventRunnerTest {
    private static final long HOUR = 3600_000L;

    /**
     * The device calendar: rows kept per table, each query answered as the calendar provider
     * does for the selections the app sends (visible own calendars; events of the given calendars
     * within the time window, by start; the attendees of one event).
     */
    public static class Calendar extends ContentProvider {
        final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String table = uri.getPathSegments().get(0);
            List<ContentValues> rows = new ArrayList<>();
            for (ContentValues row : tables.getOrDefault(table, new ArrayList<>())) {
                if (table.equals("calendars") ? row.getAsInteger(Calendars.VISIBLE) == 1
                        && row.getAsString(Calendars.ACCOUNT_NAME).equals(row.getAsString(Calendars.OWNER_ACCOUNT))
                        : table.equals("events") ? numbers(selection, "IN \\(([^)]*)\\)").contains(row.getAsLong(Events.CALENDAR_ID))
                        && row.getAsLong(Events.DTSTART) >= Long.parseLong(args[0]) && row.getAsLong(Events.DTEND) <= Long.parseLong(args[1])
                        : numbers(selection, "= (\\d+)").contains(row.getAsLong(Attendees.EVENT_ID))) {
                    rows.add(row);
                }
            }
            if (order != null) rows.sort(Comparator.comparing(row -> row.getAsLong(order)));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
        private static List<Long> numbers(String selection, String pattern) {
            List<Long> numbers = new ArrayList<>();
            Matcher m = Pattern.compile(pattern).matcher(selection);
            if (m.find()) for (String n : m.group(1).split(",")) numbers.add(Long.parseLong(n.trim()));
            return numbers;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            tables.computeIfAbsent(uri.getPathSegments().get(0), t -> new ArrayList<>()).add(values);
            return uri;
        }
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
        attendee(10, "ann@example.com", "Ann", Attendees.RELATIONSHIP_ORGANIZER, Attendees.ATTENDEE_STATUS_ACCEPTED);
        attendee(10, "bob@example.com", "Bob", Attendees.RELATIONSHIP_ATTENDEE, Attendees.ATTENDEE_STATUS_DECLINED);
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
        assertEquals("declined", attendees.getJSONObject(1).getString("status"));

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
