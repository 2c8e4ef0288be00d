package com.obvaren.emicall.ui.messages;

import android.os.Message;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.RecordButton;

/**
 * Stores the recorded file path and signals the activity with code 4.
 */
final  class RecordFinishListener implements RecordButton.RecordFinishListener {
	final  MessageActivity activity;

	RecordFinishListener(MessageActivity messageActivity) {
		activity = messageActivity;
	}

	@Override
	public final  void onRecordFinished(String audioPath) {
		Logger.info("MessageActivity", "onFinishedRecord()..., save to " + audioPath);
		activity.mFileName = audioPath;
		// This toggles isInTalk rather than setting it, so each finish flips the state.
		activity.isInTalk = !activity.isInTalk;
		if (activity.mHandler != null) {
			// Code 4 is the same message the cancel path in RecordTouchListener sends.
			Message msg = activity.mHandler.obtainMessage(4);
			activity.mHandler.sendMessage(msg);
		}
	}

}
