/*
 * Up-one-level handler. At the root path, or when the current path has no parent, it clears the
 * selection and finishes the activity with RESULT_OK and an empty selectedFileList. Otherwise it
 * navigates the browser to the parent directory.
 */
package com.obvaren.emicall.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obvaren.emicall.utils.Logger;

import java.util.ArrayList;

final class UpLevelClickListener implements OnClickListener {
	final FileManagerActivity activity;
	UpLevelClickListener(FileManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		// Compared ignoring case, so /SDCARD also counts as the root /sdcard.
		if (activity.browser.getCurrentPath().equalsIgnoreCase(activity.browser.getRootPath())) {
			// 因为已经是顶层目录，所以点击返回到相关界面
			activity.browser.getAdapter().getSelectedItems().clear();
			Intent intent = new Intent();
			intent.putExtra("selectedFileList", new ArrayList<String>());
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			
		} else {
			
			String parent = activity.browser.getParentPath();
			if (parent != null) {
				activity.navigateTo(activity.browser, parent);
			} else {
				Logger.info("FileManager", "onClick()..., 33!");
				activity.browser.getAdapter().getSelectedItems().clear();
				Intent intent = new Intent();
				intent.putExtra("selectedFileList", new ArrayList<String>());
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		}
	}
	
}
