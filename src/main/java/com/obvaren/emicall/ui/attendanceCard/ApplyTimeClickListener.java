/*
 * Confirm handler for a time-picker dialog that copies the picker's time text into the rule's
 * start time, both the shown text and the startTime field, then dismisses the dialog.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.AlertDialog;
import android.view.View;

final class ApplyTimeClickListener
        implements View.OnClickListener {
    final NewAttendanceRuleActivity activity;
    final AlertDialog dialog;
    final View view;

    ApplyTimeClickListener(NewAttendanceRuleActivity activity, AlertDialog dialog, View view) {
        this.activity = activity;
        this.dialog = dialog;
        this.view = view;
    }


    @Override
    public final void onClick(View view) {
        (this.activity).startTimeText.setText((this.activity).dateContextHolder.getTimeText());
        (this.activity).startTime = (this.activity).dateContextHolder.getTimeText();
        this.dialog.dismiss();
        // This uses the view given at construction, since the onClick parameter shadows the field
        // name.
        this.view.setBackgroundDrawable(null);
    }
}
