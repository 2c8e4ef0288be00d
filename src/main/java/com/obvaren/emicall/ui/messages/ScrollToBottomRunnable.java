package com.obvaren.emicall.ui.messages;

final class ScrollToBottomRunnable implements Runnable {
	final MessageMoreTouchListener touchListener;

	ScrollToBottomRunnable(MessageMoreTouchListener messageMoreTouchListener) {
		touchListener = messageMoreTouchListener;
	}

	@Override
	public final void run() {
		// Selects position getCount() so the list ends at its last row.
		touchListener.activity.lv_message.setSelection(touchListener.activity.lv_message.getAdapter().getCount());
	}
}
