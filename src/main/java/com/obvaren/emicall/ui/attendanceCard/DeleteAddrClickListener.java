/*
 * Click handler for a free-check Wi-Fi row's delete control. It stores the clicked view in
 * wifiViews under its hash code. It then opens a confirmation dialog whose
 * DeleteAddrConfirmListener performs the removal for this address.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.AttendanceAddr;
import com.obvaren.emicall.widgets.ConfirmAlertDialog;

/**
 * 删除免签WIFI点击处理
 * 
 */
final class DeleteAddrClickListener implements View.OnClickListener {

	final NewAttendanceRuleActivity activity;
	final AttendanceAddr addr;

	DeleteAddrClickListener(NewAttendanceRuleActivity activity, AttendanceAddr extra) {
		this.activity = activity;
		this.addr = extra;
	}

	@Override
	public final void onClick(View arg0) {
		activity.wifiViews.put(arg0.hashCode(), arg0);

		ConfirmAlertDialog dialog = new ConfirmAlertDialog(activity);
		dialog.show();
		// The message is set after show() and the callback attached last, so nothing runs until a
		// dialog button is pressed.
		dialog.setMessage(activity.getResources().getString(R.string.sure_to_delete_wifi));

		dialog.setCallback(new DeleteAddrConfirmListener(this, arg0, dialog));
	}

}
