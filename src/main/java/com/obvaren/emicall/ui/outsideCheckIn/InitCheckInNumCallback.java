/*
 * Receives the result of loading the outside check-in count. On success the count is saved under
 * outside_check_count and shown. On failure the last saved count is shown, or 0 when none is
 * stored.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.Context;
import android.text.TextUtils;

import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

final class InitCheckInNumCallback implements Callback {

	final OutsideCheckInActivity activity;
	final Context context;

	InitCheckInNumCallback(OutsideCheckInActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onSuccess(Object result) {
		// The result must be an Integer for this cast; a null result is saved and shown as the
		// text "null".
		Integer checkNum = (Integer) result;
		Logger.info("OutsideCheckInActivity", "initOutsideCheckInNum..."
				+ ",data:" + checkNum);
		// Writes through a new PreferenceStore on the given context, while the failure path reads
		// the activity's flagStore.
		new PreferenceStore(context).put(
				"outside_check_count", String.valueOf(checkNum));
		activity.countView.setText(String.valueOf(checkNum));
	}

	@Override
	public void onFailture(Integer data, String errorMassage) {
		String currentcount = activity.flagStore
				.get("outside_check_count");
		if (TextUtils.isEmpty(currentcount)) {
			activity.countView.setText("0");
		} else {
			activity.countView.setText(currentcount);
		}
	}
}
