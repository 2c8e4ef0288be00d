/*
 * Close-button handler that only finishes the single-statistics activity.
 */
package com.obvaren.emicall.ui.attendanceCard;

import android.view.View;

/**
 * 点击关闭按钮的操作
 * 
 */
final class SingleStatisticsCloseListener implements View.OnClickListener {

	final SingleStatisticsActivity activity;
	
	SingleStatisticsCloseListener(SingleStatisticsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
