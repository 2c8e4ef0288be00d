/*
 * Handles a tap on the confirm dialog's cancel area. It notifies the dialog's callback, then
 * closes the dialog.
 */
package com.obvaren.emicall.widgets;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final ConfirmAlertDialog dialog;

    CancelClickListener(final ConfirmAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The callback runs before dismissal, so it sees the dialog still showing.
        this.dialog.callback.onCancel();

        this.dialog.dismiss();
    }

}
