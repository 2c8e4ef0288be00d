/*
 * Click listener that only cancels its AlertDialog, so no removal order is sent and removeAccount
 * stays stored on the activity.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

final class RemoveContactCancelListener implements android.view.View.OnClickListener {
    final ControlActivityReceiver receiver;
    final AlertDialog dialog;

    RemoveContactCancelListener(ControlActivityReceiver receiver, AlertDialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.cancel();
    }
}
