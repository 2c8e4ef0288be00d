package com.obvaren.emicall.ui.messages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps the chat input at maxLength characters: longer text is cut back, and the hint view is
 * shown while the input is at the limit.
 */
final class CharLimitWatcher implements TextWatcher {
	final MessageActivity activity;
	final TextView hintView;
	final int maxLength;
	final EditText editText;

	CharLimitWatcher(MessageActivity activity, TextView hintView, int maxLength, EditText editText) {
		this.activity = activity;
		this.hintView = hintView;
		this.maxLength = maxLength;
		this.editText = editText;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// setText runs this watcher again. That second pass finds the length equal to maxLength
		// and stops. For example, with maxLength 10 a 15-character paste keeps the first 10, with
		// the cursor at the end.
		if (editable.length() > maxLength) {
			editText.setText(editable.subSequence(0, maxLength));
			editText.setSelection(maxLength);
		}
		// The length is read after any cut, so the hint shows exactly while the input is full.
		hintView.setVisibility(editText.length() >= maxLength ? View.VISIBLE : View.GONE);
	}
}
