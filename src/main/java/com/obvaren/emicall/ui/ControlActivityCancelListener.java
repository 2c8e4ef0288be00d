/*
 * Click listener that cancels the AlertDialog given to its constructor whenever the view it is
 * attached to is tapped.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;

final class ControlActivityCancelListener implements android.view.View.OnClickListener {
    final ControlActivity activity;
    final AlertDialog dialog;

    ControlActivityCancelListener(ControlActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.cancel();
    }
}
