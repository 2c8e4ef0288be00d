/*
 * Cancel-button handler for the activity's delete dialog: it cancels the dialog, then calls the
 * activity's dialog teardown.
 */
package com.obvaren.emicall.ui.messages;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final MessageDisplayActivity displayActivity;

	CancelClickListener(MessageDisplayActivity messagedisplayactivity) {
		super();
		displayActivity = messagedisplayactivity;
	}

	public final void onClick(View view) {
		displayActivity.deleteDialog.cancel();
		displayActivity.destroyDeleteDialog();
	}
}
