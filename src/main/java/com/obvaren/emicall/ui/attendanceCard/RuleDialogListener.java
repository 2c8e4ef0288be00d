/*
 * Confirm callback for deleting the whole attendance rule. Confirming sends a remove request for
 * the activity's groupId, with DeleteRuleCallback handling the reply, and cancelling only
 * dismisses the dialog.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;

final class RuleDialogListener
        implements ConfirmAlertDialog.ConfirmCallback {
    final NewAttendanceRuleActivity activity;
    final ConfirmAlertDialog dialog;

    RuleDialogListener(NewAttendanceRuleActivity activity, ConfirmAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public final void onConfirm() {
        WebService.removeAttendanceGroup(activity.groupId, new DeleteRuleCallback(this));
    }

    @Override
    public final void onCancel() {
        dialog.dismiss();
    }
}
