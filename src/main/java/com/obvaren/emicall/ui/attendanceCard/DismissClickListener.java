/*
 * Cancel handler for a picker dialog. It dismisses the dialog and clears the background of the
 * view captured at construction, leaving the rule's times unchanged.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener
        implements View.OnClickListener {
    final NewAttendanceRuleActivity activity;
    final AlertDialog dialog;
    final View view;

    DismissClickListener(NewAttendanceRuleActivity activity, AlertDialog dialog, View view) {
        this.activity = activity;
        this.dialog = dialog;
        this.view = view;
    }


    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        this.view.setBackgroundDrawable(null);
    }
}
