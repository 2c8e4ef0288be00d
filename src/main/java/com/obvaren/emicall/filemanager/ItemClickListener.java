/*
 * Row tap handler: a directory opens through the activity's navigateTo, and a file has its
 * checkbox toggled through the browser.
 */
package com.obvaren.emicall.filemanager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class ItemClickListener implements OnItemClickListener {
	final FileManagerActivity activity;
	ItemClickListener(FileManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The size check skips positions past the browser's current entries.
		if (activity.browser.getItems().size() > position) {
			FileEntry item = activity.browser.getItems().get(position);
			if (item.IsDirectory) {
				activity.navigateTo(activity.browser, item.Path);
			} else {
				activity.browser.clickCheckbox(view);
			}
		}
	}
}
