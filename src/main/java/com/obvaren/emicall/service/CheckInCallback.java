/*
 * Reacts to the result of an automatic check-in request. On success it shows a non-cancelable,
 * system-level tip dialog with the success title, records "attendance_check_count" as "1" in the
 * service preferences, and hands the dialog's confirm action to CheckInDismissListener. On failure
 * it only logs the message.
 */
package com.obvaren.emicall.service;

import android.view.WindowManager;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.TipDialog;

final class CheckInCallback implements Callback {
	final AutoCheckInTask host;

	CheckInCallback(AutoCheckInTask task) {
		this.host = task;
	}

	@Override
	public final void onSuccess(Object object) {

		TipDialog tipDialog = new TipDialog(host.service);
		// TYPE_SYSTEM_ALERT lets the dialog open from a service context, which has no activity
		// window to attach to.
		tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		tipDialog.show();
		tipDialog.hideContent();
		tipDialog.setTipTitle(host.service.getResources().getString(R.string.auto_check_success));
		tipDialog.setCancelable(false);

		host.service.preferences.putString("attendance_check_count", "1");
		tipDialog.setCallback(new CheckInDismissListener(this, tipDialog));
	}

	@Override
	public final void onFailture(Integer code, String message) {

		Logger.info(host.service.tag, "checkInFail---" + message);

	}
}
