/*
 * Puts the cursor of activity.ringTextInput at the end of its text on every focus change, whether
 * gaining or losing, since hasFocus is not checked.
 */
package com.obvaren.emicall.ui;

import android.view.View;

/**
 * 焦点改变后，文本框的游标回到文本结尾。
 * 
 */
final class FocusSelectionListener implements View.OnFocusChangeListener{

	final EnterpriseRingsActivity activity;

	FocusSelectionListener(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.ringTextInput.setSelection(activity.ringTextInput.getText().length());
	}

	
}
