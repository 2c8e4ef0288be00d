package com.obvaren.emicall.ui;

import android.view.View;

/**
 * Click listener that dismisses whatever the activity's dialog field holds at click time.
 */
final class CreateCustomerDismissListener implements View.OnClickListener {
	final CreateNewCustomerActivity activity;

	CreateCustomerDismissListener(CreateNewCustomerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.dialog.dismiss();
	}
}
