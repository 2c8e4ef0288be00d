/*
 * Action behind the wizard's exit button, fixed when the button is set up. On first run it opens
 * RegCodeActivity and closes the wizard; otherwise it broadcasts an exit request and finishes with
 * RESULT_CANCELED.
 */
package com.obvaren.emicall.ui.wizards;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Exit button listener.
 */
final class NextOrExitClickListener implements View.OnClickListener {

    final BasePrefsWizardActivity activity;
    final boolean startRegCode;

    NextOrExitClickListener(BasePrefsWizardActivity activity,
            boolean needStartRegCode) {
        this.activity = activity;
        startRegCode = needStartRegCode;
    }

    public final void onClick(View v) {
        if (startRegCode) {
            activity.startActivity(new Intent(activity, RegCodeActivity.class));
            activity.finish();
        } else {
            // Sent as a broadcast with the "exit_application" action so that other components
            // listening for it can close too.
            final Intent stopIntent = new Intent("exit_application");
            activity.sendBroadcast(stopIntent);
            // Return proper result code and quit
            activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
            activity.finish();
        }
    }
}
