/*
 * Turns off AddNewRecordActivity's alarm flag, closes the dialog and clears the background of the
 * view given at construction.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

final class ClearFlagClickListener implements View.OnClickListener {
    final AddNewRecordActivity activity;
    final AlertDialog           dialog;
    final View                  view;

    ClearFlagClickListener(final AddNewRecordActivity addnewrecordactivity,
                           final AlertDialog          alertdialog,
                           final View                 view) {
        activity = addnewrecordactivity;
        dialog = alertdialog;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // Only the activity's flag changes; nothing is scheduled or cancelled through AlarmManager
        // here.
        activity.hasAlarm = false;

        dialog.dismiss();
        this.view.setBackgroundDrawable(null);
    }
}
