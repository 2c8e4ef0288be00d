/*
 * Logout confirmation handler. It closes the clear dialog and, when a calendar is bound, clears
 * the stored calendar id and deletes the calendar and its events. The rest of logout goes to a
 * LogoutThread, so that thread's polling and sleeping stay off the UI thread.
 */
package com.obvaren.emicall.ui.prefs;

import android.annotation.SuppressLint;
import android.provider.CalendarContract;
import android.view.View;

import com.obvaren.emicall.utils.CalendarPrefs;

/**
 * 注销的监听
 *
 */
final class PrefsMainLogoutListener implements View.OnClickListener {

    /**
	 * 参数配置界面
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置界面
	 */
    PrefsMainLogoutListener(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onClick(View v) {
        activity.clearDialog.dismiss();
        if (CalendarPrefs.isCalendarBound(activity.app)) {
            CalendarPrefs.clearCalendarId(activity.app);
            // Calendars are matched by account name "obvaren". Events are deleted with a null
            // selection, so every row at CALENDAR_EVENT_URI is removed.
            activity.app.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, "account_name= ?", new String[] { "obvaren" });
            activity.app.getContentResolver().delete(CalendarPrefs.CALENDAR_EVENT_URI, null, null);
        }
        // 等待注销完毕，再执行清除数据操作
        new LogoutThread(this, "Logout").start();
    }
}
