/*
 * Closes the attendance settings screen when clicked, by calling finish on the activity it holds.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final AttendanceSettingsActivity activity;

    CloseClickListener(AttendanceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
