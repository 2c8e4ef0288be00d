/*
 * Click handler that calls returnSelection on its FileManagerActivity, leaving the result to that
 * method.
 */
package com.obvaren.emicall.filemanager;

import android.view.View;
import android.view.View.OnClickListener;

final class ExitClickListener implements OnClickListener {
	final FileManagerActivity activity;
	ExitClickListener(FileManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.returnSelection();
	}
	
}
