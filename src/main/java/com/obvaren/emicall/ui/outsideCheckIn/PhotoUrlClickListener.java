/*
 * Opens the photo viewer for a URL fixed when the listener is created. Each view can therefore be
 * bound to its own photo, unlike PhotoClickListener, which reads the activity's current photoUrl.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvaren.emicall.ui.CheckInPhotoActivity;

final class PhotoUrlClickListener implements View.OnClickListener{
	
	final OutsideCheckInDetailActivity activity;
	final String photoUrl;
	
	PhotoUrlClickListener(OutsideCheckInDetailActivity activity, String photoUrl){
		this.activity = activity;
		this.photoUrl = photoUrl;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity,
				CheckInPhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("photo_url", photoUrl);
		// Sends the same extras as the other photo listeners: photo_url and no_remove set to true.
		bundle.putBoolean("no_remove", true);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
