/*
 * Raw HashMap built once in its constructor with localized weekday names for
 * MyAttendanceRuleActivity. Keys run from "w-0" for Sunday through "w-6" for Saturday, so a day
 * number becomes a label via its "w-" key.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.R;

import java.util.HashMap;

final class WeekdayNameMap
        extends HashMap {
    final MyAttendanceRuleActivity activity;

    WeekdayNameMap(MyAttendanceRuleActivity activity) {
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
