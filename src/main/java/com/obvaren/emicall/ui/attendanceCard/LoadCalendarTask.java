/*
 * Background task that makes sure a local calendar owned by the app's account exists in the system
 * calendar provider, then stores its id. doInBackground queries calendars by ownerAccount, inserts
 * one as a sync adapter when none is found, queries again and collects every id. onPostExecute, on
 * the main thread, saves the first id through CalendarPrefs, or logs an error when the list is
 * empty.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import com.obvaren.emicall.models.CalendarModel;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;
import java.util.TimeZone;

@SuppressLint("NewApi")
public final class LoadCalendarTask
        extends AsyncTask {
    /**
     * Only the _id column is read from each calendar row.
     */
    final String[] idProjection = new String[]{"_id"};
    private Context context;

    @Override
    protected final Object doInBackground(Object[] params) {
        ContentResolver cr = context.getContentResolver();
        Uri CALENDER_URI = Uri.parse("content://com.android.calendar/calendars");
        // A null cursor is handled like zero rows, so a failed query also leads to an insert
        // attempt.
        Cursor cur = cr.query(CALENDER_URI, idProjection, "ownerAccount= ?",
                new String[]{"examplecorp"}, null);
        // no calendar account; make one
        if (cur == null || cur.getCount() == 0) {
            Context context = this.context;
            ContentValues contentValues = new ContentValues();
            contentValues.put("ownerAccount", "examplecorp");
            contentValues.put("name", "examplecorp");
            contentValues.put("account_name", "examplecorp");
            contentValues.put("account_type", "LOCAL");

            contentValues.put("calendar_displayName", "examplecorp");
            contentValues.put("calendar_color", "-12011288");
            contentValues.put("visible", 1);

            // Access level 700 is the provider's owner level, which lets events on this calendar
            // be written.
            contentValues.put("calendar_access_level", 700);
            contentValues.put("sync_events", 1);

            contentValues.put("calendar_timezone", TimeZone.getDefault().getID());
            contentValues.put("canOrganizerRespond", 1);


            // Inserting into Calendars needs the caller_is_syncadapter flag plus account name and
            // type parameters that match the inserted values.
            Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
            builder.appendQueryParameter("caller_is_syncadapter", "true");
            builder.appendQueryParameter("account_name", "examplecorp");
            builder.appendQueryParameter("account_type", "LOCAL");

            Uri calendarUri = builder.build();
            Logger.info("LoadCalendarTask", "calendarUri:" + calendarUri.toString());
            context.getContentResolver().insert(calendarUri, contentValues);

        }
        if (cur != null) {
            cur.close();
        }

        // The second query also finds a calendar just inserted above, so the list can be filled on
        // the first run.
        cur = cr.query(CALENDER_URI, idProjection, "ownerAccount= ?",
                new String[]{"examplecorp"}, null);

        ArrayList<CalendarModel> calendars = new ArrayList<CalendarModel>();
        while (cur != null && cur.moveToNext()) {
            long id = cur.getLong(0);

            calendars.add(new CalendarModel(id));
            Logger.info("LoadCalendarTask", "doInBackground()...calId:" + id + ",size:" + calendars.size());

        }
        if (cur != null) {
            cur.close();
        }
        return calendars;
    }

    @Override
    protected final void onPostExecute(Object o) {
        // The cast relies on doInBackground always returning an ArrayList of CalendarModel.
        ArrayList<CalendarModel> calendars = (ArrayList<CalendarModel>) o;
        super.onPostExecute(calendars);
        // When several calendars match, the first row returned is the one saved.
        if (calendars.size() > 0) {
            long calId = calendars.get(0).getCalendarId();
            CalendarPrefs.saveCalendarId(context, calId);
        } else {
            Logger.error("LoadCalendarTask", "onPostExecute()...No valid account");
        }
    }

    public LoadCalendarTask(Context context) {
        this.context = context;
    }
}
