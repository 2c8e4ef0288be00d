/*
 * Watches the rename field so the clear button is shown only while the field has text; the before
 * and on-change callbacks only log.
 */
package com.obvaren.emicall.ui.messages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obvaren.emicall.utils.Logger;

/**
 * Reads the text from the activity's nameEdit rather than from the Editable it is given, so it
 * assumes it is attached to that field.
 */
final class NameTextWatcher implements TextWatcher {

	final MessageDisplayNameActivity activity;

	NameTextWatcher(MessageDisplayNameActivity messagedisplaynameactivity) {
		activity = messagedisplaynameactivity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		Logger.info("MessageDisplayNameActivity",
				"afterTextChanged()...");
		// The clear button is visible only while the field has text and hidden when it is
		// empty.
		if (!activity.nameEdit.getText().toString().equals(""))
			activity.clearView.setVisibility(View.VISIBLE);
		else
			activity.clearView.setVisibility(View.GONE);
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
		Logger.info("MessageDisplayNameActivity",
				"beforeTextChanged()...");
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		Logger.info("MessageDisplayNameActivity", "onTextChanged()...");
	}
}
