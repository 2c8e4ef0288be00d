package com.obvaren.emicall.ui.messages;

import android.text.Editable;
import android.text.TextWatcher;

import com.obvaren.emicall.utils.Logger;

final class NameTextWatcher implements TextWatcher {

	final MessageDisplayNameActivity activity;

	NameTextWatcher(MessageDisplayNameActivity messagedisplaynameactivity) {
		activity = messagedisplaynameactivity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		Logger.info("MessageDisplayNameActivity",
				"afterTextChanged()...");
		// The clear button is visible (0) only while the field has text and hidden (8) when it is
		// empty.
		if (!activity.nameEdit.getText().toString().equals(""))
			activity.clearView.setVisibility(0);
		else
			activity.clearView.setVisibility(8);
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
