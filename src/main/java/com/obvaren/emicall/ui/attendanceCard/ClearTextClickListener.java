/*
 * Empties the name field when the clear icon is clicked. If NameTextWatcher watches that field,
 * the resulting zero-length text also hides the icon.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;

final class ClearTextClickListener implements View.OnClickListener {
    final AttendanceNameEditActivity activity;

    ClearTextClickListener(AttendanceNameEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.nameEdit.setText("");
    }
}
