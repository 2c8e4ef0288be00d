/*
 * Opens CheckInPhotoActivity for one check-in photo when its thumbnail is clicked, passing the
 * file path under "photo_url" and true under "no_remove" in the intent extras. The activity is
 * started from the adapter's context field.
 */
package com.obvaren.emicall.ui.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvaren.emicall.ui.CheckInPhotoActivity;

final class CheckInPhotoClickListener implements View.OnClickListener {
	
	final CheckInAdapter adapter;
	final String photoUrl;
	
	CheckInPhotoClickListener(CheckInAdapter adapter, String photoUrl) {
		this.adapter = adapter;
		this.photoUrl = photoUrl;
	}

	//照片点击事件监听器
	public final void onClick(View view) {
		Intent intent = new Intent(adapter.context, CheckInPhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("photo_url", photoUrl);
		bundle.putBoolean("no_remove", true);
		intent.putExtras(bundle);
		adapter.context.startActivity(intent);
	}
}
