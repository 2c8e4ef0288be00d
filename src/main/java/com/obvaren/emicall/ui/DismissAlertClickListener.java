/*
 * Closes a ReserveActivity dialog and clears the background of the view that was passed in,
 * leaving every activity field unchanged.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

final class DismissAlertClickListener implements View.OnClickListener {
    final ReserveActivity activity;
    final AlertDialog     dialog;
    final View            view;

    DismissAlertClickListener(ReserveActivity reserveActivity, AlertDialog alertdialog, View view) {
        activity = reserveActivity;
        dialog = alertdialog;
        this.view = view;
    }

    @Override
    public final void onClick(final View view) {
        dialog.dismiss();
        // The stored view loses its background, not the clicked one, because the onClick parameter
        // is ignored.
        this.view.setBackgroundDrawable(null);
    }
}
