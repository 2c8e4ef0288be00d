/*
 * Warns with a long toast when the remark text is 100 characters or longer; input is neither
 * blocked nor trimmed.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.obvaren.emicall.R;

/**
 * 备注编辑框超过100字符给予提醒
 * 
 */
final class MaxLengthTextWatcher implements TextWatcher{
	final OutsideCheckInActivity activity;

	MaxLengthTextWatcher(OutsideCheckInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// 输入达到100个字时给予提醒
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The check runs on every change, so typing the 100th and then the 101st character shows
		// two toasts.
		if (s.length() >= 100) {
			Toast.makeText(activity,
					activity.getString(R.string.info_warning), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
