/*
 * Dialog button handler that cancels the dialog and then closes the owning conference info screen,
 * whatever button was pressed.
 */
package com.obvaren.emicall.ui;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
    final ConferenceInfoActivity activity;

    FinishDialogListener(ConferenceInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.finish();
    }
}
