/*
 * Runnable posted to the controller's handler after playback starts; it caches the player's
 * duration in milliseconds and shows it as minutes:seconds.
 */
package com.obvaren.emicall.filemanager;

final class DurationUpdater implements Runnable {
	final PlaybackController controller;

	DurationUpdater(PlaybackController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		
		controller.duration = controller.player.getDuration();
		
		int min = (int) controller.duration / 1000 / 60;
		int second = (int) ((controller.duration / 1000) % 60);
		// Seconds are zero-padded: 65000 ms gives 1:05, and 600000 ms gives 10:00.
		if (second < 10)
			controller.durationView.setText(min + ":0" + second);
		else
			controller.durationView.setText(min + ":" + second);
	}
}
