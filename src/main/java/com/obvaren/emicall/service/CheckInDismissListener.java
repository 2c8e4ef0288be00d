/*
 * Handles confirmation of the check-in success dialog by broadcasting "updateCheckInStatus"
 * through the application context of the host task's service, then dismissing the dialog it was
 * built with.
 */
package com.obvaren.emicall.service;

import android.content.Intent;

import com.obvaren.emicall.widgets.TipDialog;

final class CheckInDismissListener implements TipDialog.TipDialogCallback {
	final CheckInCallback callback;

	final TipDialog dialog;

	CheckInDismissListener(CheckInCallback checkInCallback, TipDialog tipDialog) {
		this.callback = checkInCallback;
		this.dialog = tipDialog;
	}

	@Override
	public final void onTipConfirmed() {
		Intent intent = new Intent("updateCheckInStatus");
		callback.host.service.getApplicationContext().sendBroadcast(intent);
		dialog.dismiss();
	}
}
