/*
 * Click handler that finishes the file manager with RESULT_OK and an empty selectedFileList extra,
 * so the caller receives no files even if some were checked.
 */
package com.obvaren.emicall.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;

final class CancelClickListener implements OnClickListener {
	final FileManagerActivity activity;
	CancelClickListener(FileManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("selectedFileList", new ArrayList<String>());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
}
