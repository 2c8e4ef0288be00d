/*
 * Handles the reply to saving an attendance rule. On success it closes loadingDialog11 and
 * finishes with RESULT_OK. On failure it closes the dialog and shows a toast, leaving the screen
 * open.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.app.Activity;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.Callback;

/**
 * 新建考勤规则请求的回调
 * 
 */
final class CreateRuleCallback2 implements Callback {

	final NewAttendanceRuleActivity activity;

	CreateRuleCallback2(NewAttendanceRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object arg0) {
		activity.loadingDialog11.dismiss();
		// With an empty groupId, a create-success toast shows and no data intent is returned.
		// Otherwise the activity's own intent goes back as result data, without a toast.
		if (activity.groupId.equals("")) {
			activity.setResult(Activity.RESULT_OK);
			Toast.makeText(activity, activity.getResources().getString(R.string.create_attendance_rule_success),
					Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			activity.setResult(Activity.RESULT_OK, activity.getIntent());
			activity.finish();
		}
	}

	@Override
	public final void onFailture(Integer bundle, String arg1) {
		// 请求出错
		activity.loadingDialog11.dismiss();
		Toast.makeText(activity, activity.getResources().getString(R.string.fail_to_create_new_rule), Toast.LENGTH_SHORT).show();
	}

}
