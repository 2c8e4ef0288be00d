/*
 * Confirm button of the apply dialog. After closing the dialog it branches on activity.ready. In
 * text mode it calls applyRings directly. In recording mode it requires a non-empty recording
 * file, shows a LoadingDialog kept in applyDialog, and schedules the delayed upload task.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.io.File;

/**
 * 确认对话框点击事件监听。
 *
 */
final class ConfirmDialogClickListener implements View.OnClickListener {

	final EnterpriseRingsClickListener parent;

	ConfirmDialogClickListener(EnterpriseRingsClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {

		parent.activity.pendingDialog.cancel();
		// recordingFlag is set by the play button after makeRing2; confirming resets it whichever
		// branch runs.
		parent.activity.recordingFlag = false;

		Logger.info("EnterpriseRingsActivity", "enterprise_rings_ok displayTextInputMode:"+parent.activity.ready);

		if (parent.activity.ready ) { // 自定义文本输入模式
			parent.activity.applyRings();
		} else {

			Logger.info("EnterpriseRingsActivity", "enterprise_rings_ok mFileName :"+EnterpriseRingsActivity.recordFileName);
			File ff = new File(EnterpriseRingsActivity.recordFileName);
			// File.length() is 0 both for an empty file and for one that does not exist, so either
			// case shows the please_make_rings toast.
			if (ff.length() > 0) {
				Logger.info("EnterpriseRingsActivity", "enterprise_rings_ok uploadRecordRingsTask");
				parent.activity.applyDialog = new LoadingDialog(
						parent.activity,
						parent.activity.getResources().getString(R.string.enterprise_rings_apply_in_progress));
				parent.activity.applyDialog.show();
				
				parent.activity.scheduleDelayedRingsTask();
				
			} else {

				Toast.makeText(
						parent.activity,
						parent.activity.getResources().getString(R.string.please_make_rings),
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
