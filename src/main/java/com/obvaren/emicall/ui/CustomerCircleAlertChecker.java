/*
 * Runnable that clears stale alarms for one customer. It queries the customer's events whose
 * e_clock is "1", and for each one whose e_alert_time is not in the future it uses DBHelper to
 * reset the flag to "0" and clear the alert time. Rows with a null alert time are left as they
 * are.
 */
package com.obvaren.emicall.ui;

import android.database.Cursor;

import com.obvaren.emicall.api.ApiUris;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.Logger;

final class CustomerCircleAlertChecker implements Runnable {

	final CustomerCircleDetailsActivity activity;
	CustomerCircleAlertChecker(CustomerCircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		String where = "cid=?" + " and e_clock=?";
		Cursor cursor = activity.getContentResolver().query(
				ApiUris.customerEventsUri, null, where,
				new String[] { activity.customerId + "", "1" }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String e_alert_time = cursor.getString(cursor
						.getColumnIndex("e_alert_time"));
				int id = cursor.getInt(cursor
						.getColumnIndex("id"));
				if (e_alert_time != null
						&& CustomerCircleDetailsActivity.isNotInFuture(e_alert_time)) {
					Logger.info("CustomerCircleDetailsActivity",
							"outOfDateAlert");
					DBHelper.getInstance().updateEventClock(id, "0", "");
				}
			}
			cursor.close();
		}
	}

}
