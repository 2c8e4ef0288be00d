/*
 * Links a confirmation dialog to the sign-in request. Confirming starts requestSignIn on the check
 * screen and cancelling closes the dialog.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.widgets.ConfirmAlertDialog;

final class ConfirmDialogListener implements ConfirmAlertDialog.ConfirmCallback {
    final AttendanceCardCheckActivity activity;
    final ConfirmAlertDialog confirmDialog;

    ConfirmDialogListener(AttendanceCardCheckActivity activity, ConfirmAlertDialog confirmDialog) {
        this.activity = activity;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public final void onConfirm() {
        // The dialog is not dismissed here, so closing it on confirm is left to the dialog or to
        // requestSignIn.
        this.activity.requestSignIn();
    }

    @Override
    public final void onCancel() {
        this.confirmDialog.dismiss();
    }
}
