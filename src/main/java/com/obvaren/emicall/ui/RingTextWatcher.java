/*
 * Watches the ring text. It shows a toast whenever the text has 50 or more characters, and enables
 * the OK button with blue text whenever the field is non-empty.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.obvaren.emicall.R;

/**
 * 改变文本内容时的监听类。
 *
 */
final class RingTextWatcher implements TextWatcher {

	final EnterpriseRingsActivity activity;
	RingTextWatcher(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		 
		// The toast repeats on each change at or past the limit; for example, typing the 50th and
		// then the 51st character shows it twice.
		if(s.length() >= 50){
			Toast.makeText(activity.app,activity.getString(R.string.length_warning,50),Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// This reads the text before the pending change, so it enables OK only if the field was
		// already non-empty; afterTextChanged covers the new text.
		if(activity.ringTextInput.getText().length() > 0){
			activity.okButton.setEnabled(true);
			activity.okTextView.setTextColor(activity.getResources().getColor(
					R.color.rings_blue));
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(activity.ringTextInput.getText().length() > 0){
			activity.okButton.setEnabled(true);
			activity.okTextView.setTextColor(activity.getResources().getColor(
					R.color.rings_blue));
		}
		
	}


}
