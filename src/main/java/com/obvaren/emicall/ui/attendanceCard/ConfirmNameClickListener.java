/*
 * Sends clicks on the confirm control to the name edit activity's confirmName, passing along the
 * clicked view.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;

final class ConfirmNameClickListener implements View.OnClickListener {
    final AttendanceNameEditActivity activity;

    ConfirmNameClickListener(AttendanceNameEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.confirmName(view);
    }
}
