/*
 * Shows the meeting-success text when EmiCallAgent's response code is 200 and the failure text for
 * any other code, then finishes the chooser activity in both cases.
 */
package com.obvaren.emicall.ui;

import com.obvaren.emicall.R;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.ToastUtils;

final class MeetingResultRunnable implements Runnable {
	final ChooseContactsActivity activity;

	MeetingResultRunnable(ChooseContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (EmiCallAgent.getInstance().getRespondCode() == 200) {
			ToastUtils.showToast(activity, String.format(activity
					.getString(R.string.tel_meeting_success)));
		} else {
			ToastUtils.showToast(activity, String.format(activity
					.getString(R.string.tel_meeting_failed)));
		}
		activity.finish();
	}
}
