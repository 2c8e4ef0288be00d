/*
 * Selects the position equal to the adapter's count, scrolling the messages to their end once the
 * file panel opens.
 */
package com.obvaren.emicall.ui.messages;

final class ScrollToBottomRunnable2 implements Runnable {

	final MessageClickListener owner;

	ScrollToBottomRunnable2(final MessageClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.activity.lv_message.setSelection(owner.activity.lv_message
				.getAdapter().getCount());
	}

}
