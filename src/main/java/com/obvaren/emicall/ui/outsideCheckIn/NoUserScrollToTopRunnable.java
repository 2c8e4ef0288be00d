/*
 * Scrolls the query list back to its first row; QueryResultHandler posts it 100 ms after showing
 * the no-user result.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

final class NoUserScrollToTopRunnable implements Runnable {
	final QueryResultHandler handler;

	NoUserScrollToTopRunnable(QueryResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.activity.listView.setSelection(0);
	}
}
