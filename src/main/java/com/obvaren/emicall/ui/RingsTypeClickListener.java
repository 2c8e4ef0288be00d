/*
 * Closes RingsTypeActivity's switch dialog and replaces the activity with EnterpriseRingsActivity,
 * passing the rings info and the default state under a key picked by the choice string.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;

final class RingsTypeClickListener implements View.OnClickListener {
	final RingsTypeActivity activity;
	final String            choice;

	RingsTypeClickListener(final RingsTypeActivity ringstypeactivity, final String choice) {
		super();
		activity = ringstypeactivity;
		this.choice = choice;
	}

	@Override
	public final void onClick(View view) {
		activity.switchDialog.cancel();
		final Intent intent;
		// Only the exact string "1" selects the CustomerServiceHotline key, and any other choice
		// uses RingsForeground; both branches then start the same activity and finish this one.
		if (choice.equals("1")) {
			intent = new Intent(activity, EnterpriseRingsActivity.class);
			intent.putExtra("rings_info", activity.ringsInfo);
			intent.putExtra("CustomerServiceHotline", RingsTypeActivity.defaultEnringState);
			activity.startActivity(intent);
			activity.finish();
		} else {
			intent = new Intent(activity, EnterpriseRingsActivity.class);
			intent.putExtra("rings_info", activity.ringsInfo);
			intent.putExtra("RingsForeground", RingsTypeActivity.defaultEnringState);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
