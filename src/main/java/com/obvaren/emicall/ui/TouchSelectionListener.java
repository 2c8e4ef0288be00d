/*
 * On each touch of ringTextInput with non-empty text, moves the cursor to the end. It returns
 * false so the field still takes focus and handles the touch normally.
 */
package com.obvaren.emicall.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸文本框，游标移动至文本结尾。
 * 
 */
final class TouchSelectionListener implements View.OnTouchListener {

	final EnterpriseRingsActivity activity;

	TouchSelectionListener(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (activity.ringTextInput.getText().length() > 0)
			activity.ringTextInput.setSelection(activity.ringTextInput.getText().length());
		return false;
	}
}
