/*
 * Creates or updates a one-hour calendar event that starts at startTime for a phone number, off
 * the main thread. findEventId looks up the event id stored for that number in the app's own
 * table. doInBackground updates that event, or, when none is found, inserts a new event, records
 * the number-to-event link and adds a reminder.
 */
package com.obvaren.emicall.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.CalendarPrefs;

import java.util.TimeZone;

@SuppressLint("NewApi")
public final class CalendarReminderTask extends AsyncTask {
    /**
     * Target calendar id, set from CalendarPrefs only when a calendar is bound; otherwise it keeps
     * its field default.
     */
    private long calendarId;
    private Context context;
    private String phoneNumber;
    private long startTime;

    public CalendarReminderTask(Context context1, long l, String s) {
        context = context1;
        startTime = l;
        phoneNumber = s;
    }

    /**
     * Returns the event id linked to phoneNumber from the first matching row, or -1 when there is
     * no row or its value is not a number.
     */
    private long findEventId() {
        Cursor cursor = context.getContentResolver().query(CalendarPrefs.CALENDAR_EVENT_URI, new String[] {
            "calendar_event_id"
        }, "number = ?", new String[] {
            phoneNumber
        }, null);
        long l;
        if(cursor.moveToFirst())
            try {
                l = Long.parseLong(cursor.getString(cursor.getColumnIndex("calendar_event_id")));
            }
            catch(NumberFormatException numberformatexception) {
                numberformatexception.printStackTrace();
                l = -1L;
            }
        else
            l = -1L;
        if(cursor != null)
            cursor.close();
        return l;
    }

    @Override
    @SuppressLint("InlinedApi")
    protected final Object doInBackground(Object aobj[]) {
        if(CalendarPrefs.isCalendarBound(context))
            calendarId = CalendarPrefs.getCalendarId(context);
        long l = findEventId();
        ContentValues values = new ContentValues();
        values.put("calendar_id", Long.valueOf(calendarId));
        values.put("dtstart", Long.valueOf(startTime));
        values.put("title", context.getString(R.string.appointment_tips));
        values.put("eventTimezone", TimeZone.getDefault().getID());
        // P3600S is an RFC 5545 duration of 3600 seconds, so each event lasts one hour.
        values.put("duration", "P3600S");
        // An existing event only has its start, title, time zone and duration rewritten, and no
        // new reminder is added.
        if(l != -1L) {
            context.getContentResolver().update(CalendarContract.Events.CONTENT_URI, values, "_id= ?", new String[] {
                String.valueOf(l)
            });
        } else {
            // The new event id is read from the last path segment of the inserted URI, so
            // .../events/42 gives 42.
            long eventId = Integer.parseInt(context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment());
            String s = phoneNumber;
            ContentValues eventValues = new ContentValues();
            eventValues.put("number", s);
            eventValues.put("calendar_event_id", Long.valueOf(eventId));
            context.getContentResolver().insert(CalendarPrefs.CALENDAR_EVENT_URI, eventValues);
            ContentValues reminderValues = new ContentValues();
            ContentResolver contentresolver = context.getContentResolver();
            // Method 1 is Reminders.METHOD_ALERT, so the alert fires 10 minutes before dtstart.
            reminderValues.put("minutes", Integer.valueOf(10));
            reminderValues.put("event_id", Long.valueOf(eventId));
            reminderValues.put("method", Integer.valueOf(1));
            contentresolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
        }
        return null;
    }
}
