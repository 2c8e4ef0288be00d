/*
 * Two-method callback contract for a confirm action and a cancel action.
 */
package com.obvaren.emicall.ui.attendanceCard;

public interface ConfirmCancelListener {
	public void onConfirm();

	public void onCancel();
}
