/*
 * Cancels contact deletion by dismissing ContactDetailActivity's delete dialog without starting
 * any task.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {

    final ContactDetailActivity activity;

    DismissDialogClickListener(ContactDetailActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.deleteDialog.dismiss();
    }
}
