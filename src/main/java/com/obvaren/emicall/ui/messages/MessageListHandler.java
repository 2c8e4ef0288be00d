package com.obvaren.emicall.ui.messages;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes the conversation list on the fragment's handler thread.
 */
final class MessageListHandler extends Handler {
	final MessageListFragment fragment;

	MessageListHandler(MessageListFragment messageListFragment) {
		fragment = messageListFragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		// Code 1 means the data changed. The adapter may not exist yet, so it is checked first.
		case 1:
			if (fragment.messageAdapter != null)
				fragment.messageAdapter.notifyDataSetChanged();
			break;
		}
	}
}
