/*
 * Receives the path of a finished recording from VoiceRecordButton. It stores the path in the
 * static EnterpriseRingsActivity.recordFileName, which the play, confirm and upload code later
 * read, and then posts message 50 to the activity's handler.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.VoiceRecordButton;

/**
 * 完成录音事件的监听。
 *
 */
final class RecordFinishListener implements VoiceRecordButton.OnFinishedRecordListener {

	final EnterpriseRingsActivity activity;

	RecordFinishListener(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRecordFinished(String recordFile) {

		Logger.info("EnterpriseRingsActivity", "onFinishedRecord()..., save to "
				+ recordFile);

		EnterpriseRingsActivity.recordFileName = recordFile;

		Message msg = activity.messageHandler
				.obtainMessage(50);
		activity.messageHandler.sendMessage(msg);
	}

}
