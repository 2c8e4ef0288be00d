package com.obvaren.emicall.ui.messages;

import android.view.View;

/**
 * Closes the receipt members screen.
 */
final class ReceiptCloseListener implements View.OnClickListener {
	final ReceiptsMembersActivity activity;

	ReceiptCloseListener(ReceiptsMembersActivity receiptsMembersActivity) {
		activity = receiptsMembersActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
