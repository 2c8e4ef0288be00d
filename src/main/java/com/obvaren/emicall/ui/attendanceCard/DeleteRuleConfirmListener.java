package com.obvaren.emicall.ui.attendanceCard;

import com.obvaren.emicall.widgets.ConfirmAlertDialog;

import java.util.List;

/**
 * 取消考勤规则弹框点击操作
 * 
 */
final class DeleteRuleConfirmListener implements ConfirmAlertDialog.ConfirmCallback {

	final NewAttendanceRuleActivity activity;
	final List firstList;
	final List secondList;
	
	DeleteRuleConfirmListener(NewAttendanceRuleActivity activity, List firstList, List secondList) {
		this.activity = activity;
		this.firstList = firstList;
		this.secondList = secondList;
	}

	/**
	 * Confirm and cancel both save the rule, confirm through cancelAttendanceRule and cancel
	 * through cancelRuleAndSaveAttendanceSetting.
	 */
	@Override
	public final void onConfirm() {
		activity.createAndEditAttendanceRule(activity.cancelAttendanceRule, firstList, secondList);
	}

	@Override
	public final void onCancel() {
		activity.createAndEditAttendanceRule(activity.cancelRuleAndSaveAttendanceSetting, firstList, secondList);
	}

}
