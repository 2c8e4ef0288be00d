/*
 * Selects a position one past the adapter's item count to bring the message list to its bottom;
 * does nothing when the list is null.
 */
package com.obvaren.emicall.ui.messages;

final class ScrollToBottomTask implements Runnable {
	final MessageActivity activity;

	ScrollToBottomTask(MessageActivity messageactivity) {
		super();
		activity = messageactivity;
	}

	public final void run() {
		if (activity.lv_message != null)
			activity.lv_message.setSelection(activity.lv_message.getAdapter().getCount() + 1);
	}
}
