/*
 * Both buttons of the save dialog pass the two lists, unchanged, to commitRule. The only
 * difference is the seconds value each gets from the activity.
 */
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
	 * Confirm and cancel both save the rule, confirm effective from tomorrow and cancel
	 * effective now.
	 */
	@Override
	public final void onConfirm() {
		// Confirm uses getTomorrowStartSeconds, so the effective time differs from cancel by the
		// rest of the current day.
		NewAttendanceRuleActivity.commitRule(activity, NewAttendanceRuleActivity.getTomorrowStartSeconds(activity), firstList, secondList);
	}

	@Override
	public final void onCancel() {
		// Cancel uses getCurrentSeconds, so closing the dialog this way still commits the rule.
		NewAttendanceRuleActivity.commitRule(activity, NewAttendanceRuleActivity.getCurrentSeconds(activity), firstList, secondList);
	}

}
