/*
 * Forwards a tap on the tip dialog's confirm area to its callback; dismissing is left to the
 * callback.
 */
package com.obvaren.emicall.widgets;

import android.view.View;

final class TipDialogClickListener implements View.OnClickListener {
    final TipDialog dialog;

    TipDialogClickListener(final TipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.callback.onTipConfirmed();
    }
}
