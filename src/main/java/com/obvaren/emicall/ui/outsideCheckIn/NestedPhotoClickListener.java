/*
 * Opens the photo viewer for an image a DownloadImageTask has saved, passing the task's filePath
 * as photo_url with no_remove set to true.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvaren.emicall.ui.CheckInPhotoActivity;

/**
 * 点击下载完成的签到照片时打开照片查看界面
 * 
 */
final class NestedPhotoClickListener implements
		View.OnClickListener {
	final OutsideCheckInDetailActivity.DownloadImageTask item;

	NestedPhotoClickListener(OutsideCheckInDetailActivity.DownloadImageTask item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// filePath and activity are read when the view is clicked, so the viewer gets whatever
		// path the task holds at that moment.
		Intent intent = new Intent(item.activity,
				CheckInPhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("photo_url",
				item.filePath);
		bundle.putBoolean("no_remove", true);
		intent.putExtras(bundle);
		item.activity.startActivity(intent);
	}
}
