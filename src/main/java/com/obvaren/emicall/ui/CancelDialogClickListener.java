/*
 * Cancel button of the confirm dialog built by EnterpriseRingsClickListener; it only dismisses
 * that dialog through parent.activity.pendingDialog and changes no other state.
 */
package com.obvaren.emicall.ui;

import android.view.View;

/**
 * 取消对话框的点击事件监听类。
 *
 */
final class CancelDialogClickListener implements View.OnClickListener {

	final EnterpriseRingsClickListener parent;

	CancelDialogClickListener(EnterpriseRingsClickListener parent) {
		this.parent = parent;
	}
	@Override
	public void onClick(View arg0) {

		parent.activity.pendingDialog.cancel();

	}
}
