package com.obvaren.emicall.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.obvaren.emicall.utils.Logger;

/**
 * Runs a live search for the customer search screen. On every text change the full current text is
 * logged and sent to the adapter's getFilter, where the more-info screen uses getSearchFilter
 * instead.
 */
final class CustomerCircleSearchTextWatcher implements TextWatcher {
	final CustomerCircleSearchActivity activity;
	CustomerCircleSearchTextWatcher(CustomerCircleSearchActivity activity) {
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
		Logger.info("CustomerCircleSearchActivity", "search key:" + s);
		activity.adapter.getFilter().filter(s.toString());

	}

}
