/*
 * Content observer for the message store: each change notification is logged and turned into
 * message 17 on the activity's handler, unless that handler is null.
 */
package com.obvaren.emicall.ui.messages;

import android.database.ContentObserver;
import android.os.Handler;

import com.obvaren.emicall.utils.Logger;

final class MessageChangeObserver extends ContentObserver {
	final MessageActivity activity;

	MessageChangeObserver(MessageActivity messageactivity, Handler handler) {
		super(handler);
		activity = messageactivity;
	}

	public final void onChange(boolean flag) {
		super.onChange(flag);
		Logger.info("MessageActivity", "onChange");
		if (activity.mHandler != null)
			activity.mHandler.sendEmptyMessage(17);
	}
}
