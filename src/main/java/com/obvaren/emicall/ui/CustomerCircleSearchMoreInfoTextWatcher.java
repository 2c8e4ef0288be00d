package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.obvaren.emicall.utils.Logger;

/**
 * Filters the more-info search results live. Each text change logs the current key and passes the
 * whole text to the adapter's getSearchFilter. The before and after callbacks are empty, so only
 * onTextChanged reacts.
 */
final class CustomerCircleSearchMoreInfoTextWatcher implements TextWatcher {

	final CustomerCircleSearchMoreInfoActivity activity;
	CustomerCircleSearchMoreInfoTextWatcher(CustomerCircleSearchMoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger.info("CustomerCircleSearchMoreInfoActivity", "search key:" + s);
		activity.adapter.getSearchFilter().filter(s.toString());
	}

}
