/*
 * Executor job that sets isReceiptTaskRunning to true around the activity's receipt sending and
 * back to false afterwards, so the scroll listener posts no new task meanwhile.
 */
package com.obvaren.emicall.ui.messages;

final class ReceiptSendTask implements Runnable {
	final DelayedReceiptTask task;

	ReceiptSendTask(DelayedReceiptTask delayedreceipttask) {
		super();
		task = delayedreceipttask;
	}

	public final void run() {
		task.listener.activity.isReceiptTaskRunning = true;
		task.listener.activity.sendingReceipts();
		task.listener.activity.isReceiptTaskRunning = false;
	}
}
