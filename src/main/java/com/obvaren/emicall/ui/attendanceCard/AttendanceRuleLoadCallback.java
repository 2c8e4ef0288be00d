/*
 * Callback for loading members on the new-rule screen. On success it closes the loading dialog and
 * passes the member list to collectGroupedUids. On failure it closes the dialog and resets
 * hasInGroupUids.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载考勤管理个人信息的回调
 * 
 */
final class AttendanceRuleLoadCallback implements Callback {

	final NewAttendanceRuleActivity activity;
	final LoadingDialog loadingDialog;
	
	AttendanceRuleLoadCallback(NewAttendanceRuleActivity activity, LoadingDialog loadingDialog) {
		this.activity = activity;
		this.loadingDialog = loadingDialog;
	}

	@Override
	public final void onSuccess(Object arg0) {
		List members = (List) arg0;
		loadingDialog.dismiss();
		NewAttendanceRuleActivity.collectGroupedUids(activity, members);
	}

	@Override
	public final void onFailture(Integer arg0, String arg1) {
		// 加载失败
		loadingDialog.dismiss();
		// An empty list, not null, so hasInGroupUids holds no grouped uids after a failed load.
		activity.hasInGroupUids = new ArrayList<String>();
	}

}
