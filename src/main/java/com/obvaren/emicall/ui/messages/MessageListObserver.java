package com.obvaren.emicall.ui.messages;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Turns content changes into code 1 on the fragment's handler instead of touching the adapter
 * here.
 */
final class MessageListObserver extends ContentObserver {
	final MessageListFragment fragment;

	MessageListObserver(MessageListFragment messageListFragment, Handler mHandler) {
		super(mHandler);
		this.fragment = messageListFragment;
	}

	@Override
	public final void onChange(boolean selfChange) {
		// selfChange is ignored; every change triggers one refresh.
		fragment.mHandler.sendEmptyMessage(1);
	}

}
