/*
 * TimerTask that uploads the recorded file through WebService.uploadCallcenterBell with the
 * current applyTime, then hands the result string to the activity's handler as message 54. It runs
 * on the Timer's thread, so any UI reaction is left to the handler.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.account.WebService;

import java.io.File;
import java.util.TimerTask;

/**
 * 录音上传任务类。
 *
 */
final class RecordUploadTask extends TimerTask {

	final EnterpriseRingsActivity activity;

	RecordUploadTask(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		WebService.getInstance(activity.getApplicationContext());
		// The first getInstance call's return value is unused; the upload goes through the
		// no-argument instance.
		String result1 = WebService.getInstance().uploadCallcenterBell(new File(
				EnterpriseRingsActivity.recordFileName), activity.enterpriseRings.applyTime);

		Logger.info("EnterpriseRingsActivity", "uploadRecordRingsTask result:"
				+ result1 + "\n mBellParam.applyTime:" + activity.enterpriseRings.applyTime);

		Message msg = new Message();
		msg.what = 54;
		msg.obj = result1;
		activity.messageHandler.sendMessage(msg);
	}
}
