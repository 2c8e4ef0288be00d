/*
 * Forwards clicks on the delete control to the fragment's deleteChar.
 */
package com.obvaren.emicall.ui;

import android.view.View;

final class DeleteCharClickListener implements View.OnClickListener {
	final DialerFragment fragment;

	DeleteCharClickListener(DialerFragment dialerFragment) {
		fragment = dialerFragment;
	}

	public final void onClick(View view) {
		fragment.deleteChar();
	}
}
