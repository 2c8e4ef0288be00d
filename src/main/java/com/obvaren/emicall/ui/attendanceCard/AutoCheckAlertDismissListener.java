/*
 * Cancel-button handler for the auto-check alert. It only dismisses the dialog and clears the
 * triggering view's background, leaving the stored reminder interval untouched.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.AlertDialog;
import android.view.View;

/**
 * 点击取消按钮的操作
 * 
 */
final class AutoCheckAlertDismissListener implements View.OnClickListener {

	final AttendanceCardAutoCheckActivity activity;
	final AlertDialog dialog;
	final View view;
	
	AutoCheckAlertDismissListener(AttendanceCardAutoCheckActivity activity, AlertDialog dialog, View view) {
		this.activity = activity;
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public final void onClick(View arg0) {
		dialog.dismiss();

		view.setBackgroundDrawable(null);
	}

}
