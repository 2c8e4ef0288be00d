/*
 * Closes the check-in success dialog when run; CheckInHandler posts it 3000 ms after showing that
 * dialog.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import com.obvaren.emicall.widgets.CheckinSuccessDialog;

//签到成功提示框的定时处理
final class DismissDialogRunnable implements Runnable {
	final CheckInHandler handler;
	final CheckinSuccessDialog checkinDialog;

	DismissDialogRunnable(CheckInHandler handler, CheckinSuccessDialog checkinDialog) {
		this.handler = handler;
		this.checkinDialog = checkinDialog;
	}

	@Override
	public void run() {
		checkinDialog.dismiss();
	}
}
