/*
 * A fixed HashMap of weekday names, filled from the settings activity's string resources at
 * construction.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.R;

import java.util.HashMap;

/* Maps weekday keys "w-0" (Sunday) to "w-6" (Saturday) to their display names. */
final class WeekdayNameMap2 extends HashMap<String, String> {
    final AttendanceSettingsActivity activity;

    WeekdayNameMap2(AttendanceSettingsActivity activity) {
        // The names are looked up once here, so a later change of locale is not reflected unless a
        // new map is built.
        this.activity = activity;
        put("w-0", this.activity.getResources().getString(R.string.sunday));
        put("w-1", this.activity.getResources().getString(R.string.monday));
        put("w-2", this.activity.getResources().getString(R.string.tuesday));
        put("w-3", this.activity.getResources().getString(R.string.wednesday));
        put("w-4", this.activity.getResources().getString(R.string.thursday));
        put("w-5", this.activity.getResources().getString(R.string.friday));
        put("w-6", this.activity.getResources().getString(R.string.saturday));
    }
}
