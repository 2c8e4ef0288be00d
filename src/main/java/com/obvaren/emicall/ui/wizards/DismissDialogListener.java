/*
 * Positive-button handler of the login-failed dialog. It dismisses the activity's
 * loginFailedDialog, not the dialog argument, and only while it is showing.
 */
package com.obvaren.emicall.ui.wizards;

import android.content.DialogInterface;

/**
 * Dialog dismiss listener.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

    final BasePrefsWizardActivity activity;

    DismissDialogListener(BasePrefsWizardActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (activity.loginFailedDialog.isShowing()) {
            activity.loginFailedDialog.dismiss();
        }
    }
}
