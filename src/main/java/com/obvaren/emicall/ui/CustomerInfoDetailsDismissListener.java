package com.obvaren.emicall.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Cancel side of the info screen's delete confirmation: it only dismisses confirmDialog, so
 * nothing is deleted.
 */
final class CustomerInfoDetailsDismissListener implements OnClickListener {
	final CustomerInfoDetailsActivity activity;
	CustomerInfoDetailsDismissListener(CustomerInfoDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.confirmDialog.dismiss();
	}
}
