/*
 * Toggles the video activity's control popup on a confirmed single tap. The popup is sized to the
 * activity's screenWidth and quarterHeight values before it is shown.
 */
package com.obvaren.emicall.filemanager;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class VideoGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	final VideoActivity activity;

	VideoGestureListener(final VideoActivity activity) {
		this.activity = activity;
	}

	public final void onLongPress(final MotionEvent e) {
		super.onLongPress(e);
	}

	public final boolean onDoubleTap(MotionEvent e) {
		return super.onDoubleTap(e);
	}

	/**
	 * Returns true in both branches, so the tap counts as consumed. When showing, it also sends
	 * message 2 to the activity's progressHandler 1000 ms later.
	 */
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (!activity.controlsShowing) {
			activity.controlPopup.update(0, 0, VideoActivity.screenWidth,
					VideoActivity.quarterHeight);
			activity.showControls();
			activity.progressHandler.sendEmptyMessageDelayed(2, 1000L);
		} else {
			VideoActivity.hideControls(activity);
		}
		return true;
	}
}
