package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Cancel handler for a dialog on the details screen. It closes the given dialog and clears the
 * given view's background, the same cleanup the alarm-set listener does after scheduling.
 */
final class CustomerCircleDialogDismissListener implements OnClickListener {
	final CustomerCircleDetailsActivity activity;
	final AlertDialog dialog;
	final View view;

	CustomerCircleDialogDismissListener(CustomerCircleDetailsActivity activity, AlertDialog dialog, View view) {
		this.activity = activity;
		this.dialog = dialog;
		this.view = view;

	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		view.setBackgroundDrawable(null);
	}
}
