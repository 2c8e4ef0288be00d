/*
 * Closes the delete-confirmation dialog without changing the call log or the list.
 */
package com.obvaren.emicall.ui.adapters;

import android.app.AlertDialog;
import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
	final CallLogLongClickListener longClickListener;
	final AlertDialog dialog;
	
	CancelDialogClickListener(CallLogLongClickListener longClickListener,
			 AlertDialog dialog) {
		this.longClickListener = longClickListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// cancel() dismisses the dialog and also runs its cancel listener if one is set.
		dialog.cancel();
	}
}
