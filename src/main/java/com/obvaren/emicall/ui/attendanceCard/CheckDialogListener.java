/*
 * Links the sign-out confirmation dialog to the check-in screen: confirming calls requestSignOut,
 * and cancelling dismisses the dialog.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.widgets.ConfirmAlertDialog;

/**
 * 签到页面确认对话框操作
 * 
 */
final class CheckDialogListener implements ConfirmAlertDialog.ConfirmCallback {

	final AttendanceCardCheckActivity activity;
	final ConfirmAlertDialog dialog;

	CheckDialogListener(AttendanceCardCheckActivity activity, ConfirmAlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onConfirm() {
		// This method does not dismiss the dialog; only onCancel does.
		activity.requestSignOut();
	}

	@Override
	public final void onCancel() {
		dialog.dismiss();
	}

}
