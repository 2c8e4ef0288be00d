/*
 * Scrolls the query list to its first row; QueryResultHandler posts it 100 ms after showing the
 * empty query result.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

final class ResultScrollToTopRunnable implements Runnable {
	final QueryResultHandler handler;

	ResultScrollToTopRunnable(QueryResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.activity.listView.setSelection(0);
		
	}
}
