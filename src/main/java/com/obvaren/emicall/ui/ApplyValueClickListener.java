/*
 * Copies the date-time chosen in ReserveActivity's picker into its start-time field, then closes
 * the picker dialog and clears the background of the view passed in at construction.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

final class ApplyValueClickListener implements View.OnClickListener {
    final ReserveActivity activity;
    final AlertDialog     dialog;
    final View            view;

    ApplyValueClickListener(ReserveActivity reserveActivity, AlertDialog alertdialog, View view) {
        activity = reserveActivity;
        dialog = alertdialog;
        this.view = view;
    }

    @Override
    public final void onClick(final View view) {
        activity.startTimeText.setText(activity.datePicker.getDateTimeText());
        dialog.dismiss();
        this.view.setBackgroundDrawable(null);
    }
}
