package co.dorlevo.android.services;

import android.content.Context;
import android.os.Handler;

import co.dorlevo.android.data.DeviceCalendar;
import co.dorlevo.android.util.CalendarWrapper;
import co.dorlevo.android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the upcoming events of the visible device calendars, each with its attendees, to the
 * collector on "data/calendar": at once, then every poll period (minutes). Runs on the looper of
 * the thread that creates it.
 */
public class CalendarEventRunner {
  public static final String TAG = CalendarEventRunner.class.getName();
  private static final long MINUTE = 60 * 1000L;

  private final Collector collector;
  private final CalendarWrapper calendarWrapper;
  private final Handler handler;
  private long pollPeriod;

  private final Runnable poll = new Runnable() {
    @Override
    public void run() {
      collectEvents();
      handler.postDelayed(this, pollPeriod * MINUTE);
    }
  };

  public CalendarEventRunner(Context context, Collector collector, Long pollPeriod) {
    this.collector = collector;
    calendarWrapper = new CalendarWrapper(context);
    handler = new Handler();
    setPollPeriod(pollPeriod);
  }

  /**
   * Collects now and then every pollPeriod minutes.
   */
  public void setPollPeriod(Long pollPeriod) {
    this.pollPeriod = pollPeriod;
    handler.removeCallbacks(poll);
    handler.post(poll);
  }

  private void collectEvents() {
    try {
      List<Long> ids = new ArrayList<>();
      for (DeviceCalendar calendar : calendarWrapper.getCalendars()) {
        if (calendar.isVisible()) {
          ids.add(calendar.getId());
        }
      }

      List<Map<String, Object>> events = new ArrayList<>();
      if (!ids.isEmpty()) {
        Collection<Map<String, Object>> upcoming = calendarWrapper.getEvents(ids.toArray(new Long[ids.size()]));
        for (Map<String, Object> event : upcoming) {
          event.put("attendees", calendarWrapper.getEventAttendees((Long) event.get("id")));
          events.add(event);
        }
      }

      Map<String, Object> item = new HashMap<>();
      item.put("timestamp", System.currentTimeMillis());
      item.put("events", events);
      collector.collect("data/calendar", item);
    } catch (RuntimeException e) {
      // No calendar provider, or no permission to read it: nothing to send this time.
      Log.exception(TAG, "Error reading calendar events", e);
    }
  }
}
