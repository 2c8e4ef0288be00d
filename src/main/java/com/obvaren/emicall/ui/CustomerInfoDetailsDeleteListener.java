package com.obvaren.emicall.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Confirms deleting a customer from the info screen. It closes confirmDialog before launching the
 * activity's inner DeleteCustomerTask, as the details screen's confirm listener does.
 */
final class CustomerInfoDetailsDeleteListener implements OnClickListener {

	final CustomerInfoDetailsActivity activity;
	CustomerInfoDetailsDeleteListener(CustomerInfoDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.confirmDialog.dismiss();
		activity.new DeleteCustomerTask().execute();
	}
}
