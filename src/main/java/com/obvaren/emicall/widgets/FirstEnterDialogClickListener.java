/*
 * Forwards a tap on the first-enter dialog's button to its callback without dismissing the dialog;
 * the callback must be set beforehand.
 */
package com.obvaren.emicall.widgets;

import android.view.View;

final class FirstEnterDialogClickListener implements View.OnClickListener {
    final FirstEnterDialog dialog;

    FirstEnterDialogClickListener(final FirstEnterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.callback.onTipConfirmed();
    }
}
