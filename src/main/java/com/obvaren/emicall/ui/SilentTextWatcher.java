/*
 * Text watcher whose only effect is calling activity.refreshOkState after each change. The other
 * two callbacks are empty, so the OK state is computed from the finished text.
 */
package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 文本改变后刷新状态的监听类。
 * 
 */
final class SilentTextWatcher implements TextWatcher {

	final EnterpriseRingsActivity activity;

	SilentTextWatcher(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.refreshOkState();
	}

}
