/*
 * Switches the event list on the customer details screen between a filtered and a full view when a
 * checkbox changes. Checked queries only the customer's events with type "0". Unchecked queries
 * every event for the customer. Both sort by modify_time, newest first. The new cursor is stored
 * on the activity and handed to the adapter, and the list is redrawn.
 */
package com.obvaren.emicall.ui;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.utils.Logger;

final class CustomerCircleDetailsCheckedListener implements
		OnCheckedChangeListener {
	final CustomerCircleDetailsActivity activity;
	CustomerCircleDetailsCheckedListener(CustomerCircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			Logger.info("CustomerCircleDetailsActivity", "isChecked");
			Logger.info("CustomerCircleDetailsActivity", "not Checked");
			String where = "cid=?" + " and type=?";
			activity.cursor = activity
					.getContentResolver()
					.query(ApiUris.customerEventsUri, null, where,
							new String[] { activity.customerId + "", "0" },
							"modify_time DESC");
			Logger.info("CustomerCircleDetailsActivity", "mCursor count :"
					+ activity.cursor.getCount());
		} else {
			String where = "cid=?";
			activity.cursor = activity
					.getContentResolver()
					.query(ApiUris.customerEventsUri, null, where,
							new String[] { activity.customerId + ""},
							"modify_time DESC");
			Logger.info("CustomerCircleDetailsActivity", "mCursor count :"
					+ activity.cursor.getCount());
		}
		activity.adapter.setCursor(activity.cursor);
		activity.adapter.notifyDataSetChanged();
	}

}
