/*
 * Raw HashMap filled in its constructor with localized weekday names for
 * NewAttendanceRuleActivity. Keys run from "w-0" for Sunday to "w-6" for Saturday, so a day index
 * maps to its label by building the key.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.R;

import java.util.HashMap;

final class WeekdayLabelMap
        extends HashMap {
    final NewAttendanceRuleActivity activity;

    WeekdayLabelMap(NewAttendanceRuleActivity activity) {
        this.activity = activity;
        put("w-0",
                this.activity.getResources().getString(R.string.sunday));
        put("w-1",
                this.activity.getResources().getString(R.string.monday));
        put("w-2",
                this.activity.getResources().getString(R.string.tuesday));
        put("w-3",
                this.activity.getResources().getString(R.string.wednesday));
        put("w-4",
                this.activity.getResources().getString(R.string.thursday));
        put("w-5",
                this.activity.getResources().getString(R.string.friday));
        put("w-6",
                this.activity.getResources().getString(R.string.saturday));
    }
}
