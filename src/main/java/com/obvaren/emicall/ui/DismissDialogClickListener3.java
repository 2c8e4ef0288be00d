/*
 * Closes the given dialog on RecordDetailsActivity and drops the background of the view passed in
 * at construction, acting as a cancel button that changes no activity state.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClickListener3 implements View.OnClickListener {
    final RecordDetailsActivity activity;
    final AlertDialog           dialog;
    final View                  view;

    DismissDialogClickListener3(
            final RecordDetailsActivity recordDetailsActivity,
            final AlertDialog           alertdialog,
            final View                  view) {
        activity = recordDetailsActivity;
        dialog = alertdialog;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // Uses the stored view rather than the clicked one, so the view given to the constructor
        // loses its background.
        this.view.setBackgroundDrawable(null);
    }
}
