/*
 * Touch handler for the message screen. On each press it hides the soft keyboard, collapses the
 * file and emoji panels and resets the "more" toggle; returning false lets the touched view still
 * handle the event.
 */
package com.obvaren.emicall.ui.messages;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardHideTouchListener implements View.OnTouchListener {
	final MessageActivity activity;

	KeyboardHideTouchListener(MessageActivity messageactivity) {
		super();
		activity = messageactivity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		// Action 0 is MotionEvent.ACTION_DOWN, so this runs once per touch rather than on every
		// move.
		if (motionevent.getAction() == 0) {
			if (activity.getCurrentFocus() != null) {
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
			}
			activity.ll_bottom_send_file.setVisibility(View.GONE);
			activity.all_emotion.setVisibility(View.GONE);
			// Setting model back to "more" and restoring its icon keeps the toggle in step with
			// the panels just hidden.
			activity.model = "more";
			activity.txt_more.setImageDrawable(activity.moreDrawable);
		}
		return false;
	}
}
