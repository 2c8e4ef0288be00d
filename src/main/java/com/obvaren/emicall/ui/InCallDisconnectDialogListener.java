/*
 * Hangs up the call when a disconnect dialog button is pressed, whichever button it is.
 */
package com.obvaren.emicall.ui;

import android.content.DialogInterface;

final class InCallDisconnectDialogListener implements DialogInterface.OnClickListener {

    final InCallActivity activity;

    InCallDisconnectDialogListener(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.hangUp();
    }
}
