package com.obvaren.emicall.ui.messages;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped message. List rows are one ahead of cursor entries, so row n opens entry n - 1.
 */
final class MessageItemClickListener implements AdapterView.OnItemClickListener {
	final MessageListFragment fragment;

	MessageItemClickListener(MessageListFragment messageListFragment) {
		fragment = messageListFragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long l) {
		// Same offset as the long-click listener, where row 0 maps to no message.
		fragment.openMessage(position - 1);
	}

}
