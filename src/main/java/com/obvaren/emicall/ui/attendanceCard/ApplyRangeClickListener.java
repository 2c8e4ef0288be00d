/*
 * Confirm handler for a time-picker dialog that copies the picker's time text into the rule's end
 * time, both the shown text and the endTime field, then dismisses the dialog.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.AlertDialog;
import android.view.View;

final class ApplyRangeClickListener
        implements View.OnClickListener {
    final NewAttendanceRuleActivity activity;
    final AlertDialog dialog;
    final View view;

    ApplyRangeClickListener(NewAttendanceRuleActivity activity, AlertDialog dialog, View view) {
        this.activity = activity;
        this.dialog = dialog;
        this.view = view;
    }


    @Override
    public final void onClick(View view) {

        (this.activity).endTimeText.setText((this.activity).dateContextHolder.getTimeText());
        (this.activity).endTime = (this.activity).dateContextHolder.getTimeText();
        this.dialog.dismiss();
        // This clears the view captured at construction, not the clicked button that the onClick
        // parameter names.
        this.view.setBackgroundDrawable(null);
    }
}
