/*
 * Closes the given dialog when its button is clicked, with no other effect.
 */
package com.obvaren.emicall.ui.messages;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements
		android.view.View.OnClickListener {

	final MessageListFragment fragment;

	final AlertDialog dialog;

	DismissClickListener(MessageListFragment messagelistfragment, AlertDialog dialog) {
		fragment = messagelistfragment;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
