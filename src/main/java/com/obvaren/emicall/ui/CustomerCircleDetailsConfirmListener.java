package com.obvaren.emicall.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Confirms deletion on the customer details screen: it closes the confirm dialog first, then
 * starts the activity's inner DeleteCustomerTask.
 */
final class CustomerCircleDetailsConfirmListener implements OnClickListener {
	final CustomerCircleDetailsActivity activity;
	CustomerCircleDetailsConfirmListener(CustomerCircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.confirmDialog.dismiss();
		activity.new DeleteCustomerTask().execute();
	}
}
