/*
 * Background task that removes one reminder event from the system calendar provider. The event id
 * comes from CalendarPrefs by mode and number. The Events table is then queried for that id, and
 * the row is deleted only if the query finds it. The task returns null, so onPostExecute receives
 * nothing.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.Logger;

@SuppressLint("NewApi")
public final class DeleteCalendarEventTask
        extends AsyncTask {
    /**
     * Only the title column is requested, because the query serves just to count matching rows.
     */
    private static final String[] projection = new String[] {"title"};
    private Context context;
    private int mode;
    private String number;

    public DeleteCalendarEventTask(Context context, int mode, String number) {
        this.context = context;
        this.mode = mode;
        this.number = number;
    }


    @Override
    protected final Object doInBackground(Object[] params) {
        Logger.info("CalendarEventDeleteTask", "doInBackground()...,number:" + number);

        ContentResolver resolver = context.getContentResolver();

        long eventID = CalendarPrefs.getRemindEventId(mode, context, number);
        Logger.info("CalendarEventDeleteTask", "doInBackground()...,eventId:"+eventID);
        Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, projection, "_id= ?",
                new String[] {String.valueOf(eventID)}, null);
        Logger.info("CalendarEventDeleteTask", "doInBackground()...,该条记录是否存在："+(cursor != null ? cursor.getCount() : 0));
        // A null cursor counts as no match, so nothing is deleted.
        if (cursor != null && cursor.getCount() > 0) {
            resolver.delete(CalendarContract.Events.CONTENT_URI, "_id= ?", new String[] {String.valueOf(eventID)});
        }
        // The cursor is closed whether or not a row was deleted.
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }
}
