/*
 * Dismiss handler for the delete dialog that calls the activity's teardown on every dismissal, not
 * only after the cancel button.
 */
package com.obvaren.emicall.ui.messages;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final MessageDisplayActivity displayActivity;

	DialogDismissListener(MessageDisplayActivity messagedisplayactivity) {
		super();
		displayActivity = messagedisplayactivity;
	}

	public final void onDismiss(DialogInterface dialog) {
		displayActivity.destroyDeleteDialog();
	}
}
