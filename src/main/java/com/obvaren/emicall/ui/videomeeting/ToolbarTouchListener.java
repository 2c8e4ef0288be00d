package com.obvaren.emicall.ui.videomeeting;

import android.view.MotionEvent;
import android.view.View;

/** A touch on a toolbar control keeps the toolbar up: a pending hide is dropped. */
final class ToolbarTouchListener implements View.OnTouchListener {
	final VideoMeetingActivity activity;

	ToolbarTouchListener(VideoMeetingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.uiHandler.removeMessages(UiHandler.HIDE_TOOLBAR);
		// Not consuming the touch lets the control still get its click or check.
		return false;
	}
}
