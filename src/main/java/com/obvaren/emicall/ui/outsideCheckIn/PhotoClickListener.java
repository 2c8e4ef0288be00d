/*
 * Opens the photo viewer for the detail screen's photoUrl. The URL is read from the activity at
 * click time, so it reflects the current value.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvaren.emicall.ui.CheckInPhotoActivity;

final class PhotoClickListener implements View.OnClickListener {
	final OutsideCheckInDetailActivity activity;

	PhotoClickListener(OutsideCheckInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity,
				CheckInPhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("photo_url", activity.photoUrl);
		// no_remove is always true here, as in the other photo click listeners.
		bundle.putBoolean("no_remove", true);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
