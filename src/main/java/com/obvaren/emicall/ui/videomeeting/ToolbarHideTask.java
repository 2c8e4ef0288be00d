package com.obvaren.emicall.ui.videomeeting;

import java.util.TimerTask;

/** Hides the video meeting toolbar (posted to the screen's handler). */
final class ToolbarHideTask extends TimerTask {
	final VideoMeetingActivity activity;

	ToolbarHideTask(VideoMeetingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs on the Timer's thread, so the view change is left to the handler.
		activity.uiHandler.sendEmptyMessage(UiHandler.HIDE_TOOLBAR);
	}
}
