/*
 * Links a tip dialog's confirm action to the first-entry dialog: confirming the tip cancels the
 * FirstEnterDialog supplied at construction.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import com.obvaren.emicall.widgets.FirstEnterDialog;
import com.obvaren.emicall.widgets.TipDialog;

final class DialogCancelListener implements TipDialog.TipDialogCallback {
	final OutsideCheckInActivity activity;
	final FirstEnterDialog enterTimeDialog;

	DialogCancelListener(OutsideCheckInActivity activity, FirstEnterDialog enterTimeDialog) {
		this.activity = activity;
		this.enterTimeDialog = enterTimeDialog;
	}

	@Override
	public void onTipConfirmed() {
		// cancel() rather than dismiss(), so any cancel listener set on that dialog also runs.
		enterTimeDialog.cancel();
	}
}
