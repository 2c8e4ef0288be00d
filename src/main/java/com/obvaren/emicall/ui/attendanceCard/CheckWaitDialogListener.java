/*
 * When the tip is confirmed, this asks the check-in screen to fetch the attendance status and then
 * closes the first-enter dialog held here.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.widgets.FirstEnterDialog;
import com.obvaren.emicall.widgets.TipDialog;

/**
 * 签到提示对话框的操作
 * 
 */
final class CheckWaitDialogListener implements TipDialog.TipDialogCallback {

	final AttendanceCardCheckActivity activity;
	final FirstEnterDialog dialog;
	
	CheckWaitDialogListener(AttendanceCardCheckActivity activity, FirstEnterDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onTipConfirmed() {
		activity.fetchAttendanceStatus();
		dialog.dismiss(); // close first enter dialog
	}

}
