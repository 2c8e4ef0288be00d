/*
 * Long-pressing clears the dial field and switches from search results back to the call log. The
 * empty view is updated from the size of callLoglist. Returning true consumes the long press.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class ClearDigitsLongClickListener implements
		View.OnLongClickListener {
	final DialerFragment fragment;

	ClearDigitsLongClickListener(DialerFragment dialerFragment) {
		fragment = dialerFragment;
	}

	public final boolean onLongClick(View view) {
		this.fragment.digits.setText("");
		this.fragment.lvSearchList.setVisibility(View.GONE);
		this.fragment.lvCalllog.setVisibility(View.VISIBLE);
		this.fragment.isShowEmptyCall(this.fragment.callLoglist
				.size());
		return true;
	}
}
