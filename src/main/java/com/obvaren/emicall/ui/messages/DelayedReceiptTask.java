/*
 * Runnable posted after scrolling settles. It logs whether a receipt send is already in progress,
 * then submits a ReceiptSendTask to the shared WebService executor, where the sending happens.
 */
package com.obvaren.emicall.ui.messages;

import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.utils.Logger;

final class DelayedReceiptTask implements Runnable {
	final MessageScrollListener listener;

	DelayedReceiptTask(MessageScrollListener messagescrolllistener) {
		super();
		listener = messagescrolllistener;
	}

	public final void run() {
		Logger.info("MessageActivity", "run()...,isReceiptTaskRunning:" + listener.activity.isReceiptTaskRunning);
		WebService.getExecutor().submit(new ReceiptSendTask(this));
	}
}
