/*
 * Reads the device calendar provider through the context's ContentResolver. Calendars are returned
 * as DeviceCalendar objects, and events and attendees as string-keyed maps. Rows are read by
 * column position, so each projection array must list its columns in the same order as its
 * matching C_, E_ or A_ index constants. Event queries are limited to a window that starts shortly
 * after the current time. Numeric availability, status, relationship and attendee-status codes
 * become lowercase strings, and codes that are not recognized become "unknown". Each query walks
 * its cursor once, copies every row and closes the cursor before returning.
 */
package co.dorlevo.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import co.dorlevo.android.data.DeviceCalendar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CalendarWrapper {
    /**
     * The C_ indices are positions in CALENDAR_PROJECTION. Reordering either the indices or the
     * array without the other would read the wrong column.
     */
    private static final int C_PROJECTION_ID_INDEX = 0;
    private static final int C_PROJECTION_ACCOUNT_NAME_INDEX = 1;
    private static final int C_PROJECTION_DISPLAY_NAME_INDEX = 2;
    private static final int C_PROJECTION_OWNER_ACCOUNT_INDEX = 3;
    private static final int C_PROJECTION_ACCOUNT_TYPE_INDEX = 4;
    private static final int C_PROJECTION_VISIBLE_INDEX = 5;
    private static final int C_PROJECTION_CALENDAR_COLOR_INDEX = 6;

    /**
     * The E_ indices 0 to 10 are positions in the eleven-column EVENT_PROJECTION.
     */
    public static final int E_PROJECTION_ID_INDEX = 0;
    public static final int E_PROJECTION_CALENDAR_ID_INDEX = 1;
    public static final int E_PROJECTION_ALL_DAY_INDEX = 2;
    public static final int E_PROJECTION_AVAILABILITY_INDEX = 3;
    public static final int E_PROJECTION_DTEND_INDEX = 4;
    /**
     * Position of DTSTART; this same line also declares EVENT_LOCATION at position 6.
     */
    public static final int E_PROJECTION_DTSTART_INDEX = 5;    public static final int E_PROJECTION_EVENT_LOCATION_INDEX = 6;
    public static final int E_PROJECTION_ORGANIZER_INDEX = 7;
    public static final int E_PROJECTION_TITLE_INDEX = 8;
    public static final int E_PROJECTION_ACCOUNT_NAME = 9;
    public static final int E_PROJECTION_STATUS = 10;

    /**
     * The A_ indices are positions in ATTENDEES_PROJECTION.
     */
    public static final int A_PROJECTION_EVENT_ID_INDEX = 0;
    public static final int A_PROJECTION_ATTENDEE_EMAIL_INDEX = 1;
    public static final int A_PROJECTION_ATTENDEE_NAME_INDEX = 2;
    public static final int A_PROJECTION_ATTENDEE_RELATIONSHIP_INDEX = 3;
    public static final int A_PROJECTION_ATTENDEE_STATUS_INDEX = 4;

    public static final String[] CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.VISIBLE,
            CalendarContract.Calendars.CALENDAR_COLOR,
    };

    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,                     // 0
            CalendarContract.Events.CALENDAR_ID,     // 1
            CalendarContract.Events.ALL_DAY,            // 2
            CalendarContract.Events.AVAILABILITY,            // 3
            CalendarContract.Events.DTEND,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.ORGANIZER,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.ACCOUNT_NAME,
            CalendarContract.Events.STATUS
    };

    public static final String[] ATTENDEES_PROJECTION = new String[]{
            CalendarContract.Attendees.EVENT_ID,             // 0
            CalendarContract.Attendees.ATTENDEE_EMAIL,       // 1
            CalendarContract.Attendees.ATTENDEE_NAME,        // 2
            CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, // 3
            CalendarContract.Attendees.ATTENDEE_STATUS, // 4
    };

    /**
     * The context is used only to obtain the resolver, which is fetched once in the constructor
     * and reused by every query.
     */
    private Context context;
    private ContentResolver contentResolver;

    public CalendarWrapper(Context context) {
        this.context = context;
        contentResolver = this.context.getContentResolver();
    }

    /**
     * Returns only calendars whose VISIBLE flag is 1 and whose account name equals their owner
     * account; the selection compares these two columns to each other. No selection arguments are
     * used. When no row matches, the result is an empty list.
     */
    public Collection<DeviceCalendar> getCalendars() {
        Uri calendarQueryUri = CalendarContract.Calendars.CONTENT_URI;
        String selection = "((" + CalendarContract.Calendars.VISIBLE + " = 1)AND ("
                + CalendarContract.Calendars.ACCOUNT_NAME + " = " + CalendarContract.Calendars.OWNER_ACCOUNT + "))";

        Cursor cur = contentResolver.query(calendarQueryUri, CALENDAR_PROJECTION, selection, null, null);

        ArrayList<DeviceCalendar> calList = new ArrayList<>();

        while (cur.moveToNext()) {
            long calID = cur.getLong(C_PROJECTION_ID_INDEX);
            String displayName = cur.getString(C_PROJECTION_DISPLAY_NAME_INDEX);
            String accountName = cur.getString(C_PROJECTION_ACCOUNT_NAME_INDEX);
            String ownerName = cur.getString(C_PROJECTION_OWNER_ACCOUNT_INDEX);
            String accountType = cur.getString(C_PROJECTION_ACCOUNT_TYPE_INDEX);
            // Only 1 counts as visible. Because the selection already requires VISIBLE = 1, this
            // is true for every returned row.
            boolean visible = (cur.getInt(C_PROJECTION_VISIBLE_INDEX) == 1) ? true : false;
            int calendarColor = cur.getInt(C_PROJECTION_CALENDAR_COLOR_INDEX);

            DeviceCalendar cal = new DeviceCalendar();
            cal.setId(calID);
            cal.setAccountName(accountName);
            cal.setAccountType(accountType);
            cal.setOwnerAccount(ownerName);
            cal.setDisplayName(displayName);
            cal.setVisible(visible);
            cal.setCalendarIntColor(calendarColor);
            calList.add(cal);
        }
        cur.close();
        return calList;
    }

    public Collection<Map<String, Object>> getEvents(Long calendarId) {
        // Wraps the single id in a one-element array and delegates to the array overload.
        return getEvents(new Long[]{calendarId});
    }

    public Collection<Map<String, Object>> getEvents(Long[] calendarIds) {

        Long now = System.currentTimeMillis();
        // Events starting from 5 minutes ahead and ending within 3 days
        Long start = now + (5 * 60 * 1000);
        Long end = now + (3 * 24 * 60 * 60 * 1000);

        // The ids are written directly into the SQL text. For example, {3L, 7L} becomes "3, 7",
        // giving CALENDAR_ID IN (3, 7). An empty array leaves the IN list empty.
        String ids = TextUtils.join(", ", calendarIds);

        String selection = "((" + CalendarContract.Events.CALENDAR_ID + " IN (" + ids + "))AND ("
                + CalendarContract.Events.DTSTART + " >= ?) AND ("
                + CalendarContract.Events.DTEND + " <= ?))";

        boolean first = true;
        StringBuffer buf = new StringBuffer();
        for (Long id : calendarIds) {
            if (first) {
                first = false;
            } else {
                buf.append(", ");
            }
            buf.append(id);
        }
        // These fill the two ? placeholders in order: start for the DTSTART bound and end for the
        // DTEND bound.
        String[] selectionArgs = new String[]{start.toString(), end.toString()};

        // Rows are sorted by DTSTART, ascending by default, so the list runs from the earliest
        // start time.
        Cursor cur = contentResolver.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, CalendarContract.Events.DTSTART);

        ArrayList<Map<String, Object>> eventList = new ArrayList<>();

        while (cur.moveToNext()) {
            // TODO: should parse dates into Date objects

            Map<String, Object> e = new HashMap<String, Object>();
            // Start and end are kept as raw millisecond longs and allDay as the provider's raw
            // long. calendarId is read as an int, even though the calendar ids above are longs.
            e.put("id", cur.getLong(E_PROJECTION_ID_INDEX));
            e.put("title", cur.getString(E_PROJECTION_TITLE_INDEX));
            e.put("allDay", cur.getLong(E_PROJECTION_ALL_DAY_INDEX));
            // Availability and status codes are stored as strings produced by the helper methods
            // below, not as raw numbers.
            e.put("availability",getAvailabilityString(cur.getInt(E_PROJECTION_AVAILABILITY_INDEX)));
            e.put("calendarId", cur.getInt(E_PROJECTION_CALENDAR_ID_INDEX));
            e.put("end", cur.getLong(E_PROJECTION_DTEND_INDEX));
            e.put("start", cur.getLong(E_PROJECTION_DTSTART_INDEX));
            e.put("eventLocation", cur.getString(E_PROJECTION_EVENT_LOCATION_INDEX));
            e.put("eventOrganizer", cur.getString(E_PROJECTION_ORGANIZER_INDEX));
            e.put("accountName", cur.getString(E_PROJECTION_ACCOUNT_NAME));
            e.put("status", getStatusString(cur.getInt(E_PROJECTION_STATUS)));
            eventList.add(e);
        }
        cur.close();
        return eventList;
    }

    /**
     * Returns every attendee row for one event, in the provider's default order. The id is
     * concatenated into the selection rather than bound as an argument.
     */
    public Collection<Map<String, Object>> getEventAttendees(Long eventId) {
        ArrayList<Map<String, Object>> attendees = new ArrayList<>();
        String selection = "(" + CalendarContract.Attendees.EVENT_ID + " = " + eventId + ")";
        Cursor cur = contentResolver.query(CalendarContract.Attendees.CONTENT_URI, ATTENDEES_PROJECTION, selection, null, null);

        while (cur.moveToNext()) {
            Map<String, Object> a = new HashMap<String, Object>();
            a.put("eventId", cur.getLong(A_PROJECTION_EVENT_ID_INDEX));
            a.put("email", cur.getString(A_PROJECTION_ATTENDEE_EMAIL_INDEX));
            a.put("name", cur.getString(A_PROJECTION_ATTENDEE_NAME_INDEX));
            a.put("relationship", getAttendeeRelationshipString(cur.getInt(A_PROJECTION_ATTENDEE_RELATIONSHIP_INDEX)));
            a.put("status", getAttendeeStatusString(cur.getInt(A_PROJECTION_ATTENDEE_STATUS_INDEX)));
            attendees.add(a);
        }
        cur.close();
        return attendees;
    }

    /**
     * Example: AVAILABILITY_BUSY maps to "busy". Any code other than the three listed maps to
     * "unknown".
     */
    private String getAvailabilityString(int availability) {
        String result;
        switch (availability) {
            case CalendarContract.Events.AVAILABILITY_BUSY:
                result = "busy";
                break;
            case CalendarContract.Events.AVAILABILITY_FREE:
                result = "free";
                break;
            case CalendarContract.Events.AVAILABILITY_TENTATIVE:
                result = "tentative";
                break;
            default:
                result = "unknown";
        }
        return result;
    }

    /**
     * Handles the three event status constants; every other code maps to "unknown". "tentative" is
     * also a value from getAvailabilityString, but the two come from different columns.
     */
    private String getStatusString(int status) {
        String result;
        switch (status) {
            case CalendarContract.Events.STATUS_TENTATIVE:
                result = "tentative";
                break;
            case CalendarContract.Events.STATUS_CONFIRMED:
                result = "confirmed";
                break;
            case CalendarContract.Events.STATUS_CANCELED:
                result = "canceled";
                break;
            default:
                result = "unknown";
        }
        return result;
    }

    /**
     * Handles five attendee relationships. Any other code, including one added by a later platform
     * release, maps to "unknown".
     */
    private String getAttendeeRelationshipString(int relationship) {
        String result;
        switch (relationship) {
            case CalendarContract.Attendees.RELATIONSHIP_ATTENDEE:
                result = "attendee";
                break;
            case CalendarContract.Attendees.RELATIONSHIP_NONE:
                result = "none";
                break;
            case CalendarContract.Attendees.RELATIONSHIP_ORGANIZER:
                result = "organizer";
                break;
            case CalendarContract.Attendees.RELATIONSHIP_PERFORMER:
                result = "performer";
                break;
            case CalendarContract.Attendees.RELATIONSHIP_SPEAKER:
                result = "speaker";
                break;
            default:
                result = "unknown";
        }
        return result;
    }

    /**
     * The attendee's own response. Every other code is "unknown".
     */
    private String getAttendeeStatusString(int status) {
        String result;
        switch (status) {
            case CalendarContract.Attendees.ATTENDEE_STATUS_NONE:
                result = "none";
                break;
            case CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED:
                result = "accepted";
                break;
            case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
                result = "declined";
                break;
            case CalendarContract.Attendees.ATTENDEE_STATUS_INVITED:
                result = "invited";
                break;
            case CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE:
                result = "tentative";
                break;
            default:
                result = "unknown";
        }
        return result;
    }
}
