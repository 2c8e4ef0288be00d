/*
 * Closes the records screen when the attached view is clicked, by finishing the
 * OutsideRecordsActivity it was built with.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.view.View;

final class BackClickListener implements View.OnClickListener{
	final OutsideRecordsActivity activity;

	BackClickListener(OutsideRecordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
