/*
 * Confirms contact deletion: it closes the delete dialog, then runs a new DeleteContactTask, so
 * each click starts a fresh task.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ConfirmDeleteClickListener implements View.OnClickListener {
    final ContactDetailActivity activity;

    ConfirmDeleteClickListener(ContactDetailActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.deleteDialog.dismiss();
        activity.new DeleteContactTask().execute();
    }
}
