/*
 * Closes a SIM-error dialog and, only when its message is one of two particular SIM-error strings,
 * calls the activity's callPbxForCode.
 */
package com.obvaren.emicall.ui.wizards;

import android.app.AlertDialog;
import android.view.View;

import com.obvaren.emicall.R;

final class SimErrorClickListener implements View.OnClickListener {
    final RegCodeActivity activity;
    final AlertDialog dialog;
    final String message;

    SimErrorClickListener(RegCodeActivity activity, AlertDialog dialog, String s) {
        this.activity = activity;
        this.dialog = dialog;
        this.message = s;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // Messages are compared by text against the current string resources; any other message
        // just closes the dialog.
        if (message.equals(activity.getString(R.string.reg_sim_error_1)) ||
            message.equals(activity.getString(R.string.reg_sim_error_2)) ) {
            activity.callPbxForCode();
        } 
    }
}
