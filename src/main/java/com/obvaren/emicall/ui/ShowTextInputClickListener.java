/*
 * Switches the ring screen to text-input mode. It closes the record-or-type dialog, shows the text
 * field and test controls, hides the record controls and opens the keyboard. It then sets
 * activity.ready true, which the play and confirm handlers treat as text mode.
 */
package com.obvaren.emicall.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 显示文本输入界面的点击事件监听
 * 
 */
final class ShowTextInputClickListener implements View.OnClickListener {

	final EnterpriseRingsActivity activity;

	ShowTextInputClickListener(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.recordRingsDialog.cancel();
		activity.recordRingsOperateLayout.setVisibility(View.VISIBLE);

		InputMethodManager inputManager = (InputMethodManager) activity.ringTextInput
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		activity.displayRecordOperateLayout.setVisibility(View.GONE);

		activity.ringTextInput.setVisibility(View.VISIBLE);
	
		activity.ringTextInput.setFocusable(true);
		activity.ringTextInput.setFocusableInTouchMode(true);
		activity.ringTextInput.requestFocus();

		// voiceType_record is the marker TreeApplyRequest saves for a recorded ring; when the
		// field still holds it, defaultText is shown instead.
		if (activity.ringTextInput.getText().toString().equals("voiceType_record")) {
			activity.ringTextInput.setText(activity.defaultText);
		}

		int len = activity.ringTextInput.getSelectionEnd();

		activity.ringTextInput.setSelection(len);

		activity.testOperateLayout.setVisibility(View.VISIBLE);

		activity.ready = true;

	}

}
