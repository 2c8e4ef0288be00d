/*
 * Closes the clear-log confirmation dialog without clearing anything.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ClearLogCancelListener implements View.OnClickListener {
    final ClearLogActivity activity;

    ClearLogCancelListener(ClearLogActivity clearLogActivity) {
        activity = clearLogActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmDialog.dismiss();
    }
}
