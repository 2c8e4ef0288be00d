/*
 * Reloads the activity's call-log rows and refreshes the list on every broadcast it gets, then
 * closes the activity when the action is finish_itself; the refresh runs first in that case too.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.obvaren.emicall.utils.Logger;

/**
 * 通话记录的广播接收器。显示在Activity最上层。
 */
final class CallLogReceiver extends BroadcastReceiver {
	final CallLogInfoActivity activity;
	CallLogReceiver(CallLogInfoActivity callLogInfoActivity) {
		activity = callLogInfoActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.callLogRows = activity.queryCallLogRows();
		((BaseAdapter)activity.logList.getAdapter()).notifyDataSetChanged();
		if (intent.getAction().equals("finish_itself")) {
		    Logger.info("CallLogInfoActivity", "finish!");
		    activity.finish();
		}
	}
}
