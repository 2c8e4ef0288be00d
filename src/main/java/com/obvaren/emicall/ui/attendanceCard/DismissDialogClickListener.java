/*
 * Closes a picker dialog without applying anything and clears the background of the view passed at
 * construction. The clicked view given to onClick is ignored.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClickListener
        implements View.OnClickListener {
    final NewAttendanceRuleActivity activity;
    final AlertDialog dialog;
    final View view;

    DismissDialogClickListener(NewAttendanceRuleActivity activity, AlertDialog dialog, View view) {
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
