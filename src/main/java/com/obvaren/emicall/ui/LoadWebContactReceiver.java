/*
 * Broadcast receiver that turns the load_webcontact action into empty message 10 on the activity's
 * handler, which does the actual work; any other action is only logged.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.utils.Logger;

/**
 * 获取web用户列表的广播监听。
 * 
 */
final class LoadWebContactReceiver extends BroadcastReceiver {

	final EnterpriseRingsActivity activity;

	LoadWebContactReceiver(EnterpriseRingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("EnterpriseRingsActivity", "Received action:" + action);
		if (action.equals("load_webcontact")) {

			activity.messageHandler.sendEmptyMessage(10);
		}
	}
}
