/*
 * Cancels RingsTypeActivity's switch dialog without opening another screen; switchDialog must
 * already be set when the click arrives.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class CancelRingsDialogClickListener implements View.OnClickListener {
    final RingsTypeActivity activity;

    CancelRingsDialogClickListener(RingsTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.switchDialog.cancel();
    }
}
