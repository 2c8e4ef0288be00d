/*
 * Handles a tap on the confirm area: tells the dialog's callback that the user confirmed, then
 * dismisses the dialog.
 */
package com.obvaren.emicall.widgets;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final ConfirmAlertDialog dialog;

    ConfirmClickListener(final ConfirmAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.callback.onConfirm();

        this.dialog.dismiss();
    }
}
