package com.obvaren.emicall.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Dismisses the confirm dialog of the customer details screen without acting on it, the cancel
 * path beside the listener that starts the delete task.
 */
final class CustomerCircleDetailsCancelListener implements OnClickListener {
	final CustomerCircleDetailsActivity activity;
	CustomerCircleDetailsCancelListener(CustomerCircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.confirmDialog.dismiss();
	}
}
