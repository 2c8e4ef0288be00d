/*
 * Opens the message at the stored list position and then closes the dialog.
 */
package com.obvaren.emicall.ui.messages;

import android.app.AlertDialog;
import android.view.View;

final class OpenMessageClickListener implements
		android.view.View.OnClickListener {

	final MessageListFragment fragment;

	final int position;

	final AlertDialog dialog;

	OpenMessageClickListener(MessageListFragment messagelistfragment, int position,
			AlertDialog dialog) {
		fragment = messagelistfragment;
		this.position = position;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		fragment.openMessage(position);
		dialog.dismiss();
	}
}
