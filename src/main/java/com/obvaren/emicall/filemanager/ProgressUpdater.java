/*
 * Runnable that re-enters updateProgress, forming the 500 ms refresh loop PlaybackController
 * posts.
 */
package com.obvaren.emicall.filemanager;

final class ProgressUpdater implements Runnable {
	final PlaybackController controller;
	ProgressUpdater(PlaybackController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.updateProgress();
	}
}
