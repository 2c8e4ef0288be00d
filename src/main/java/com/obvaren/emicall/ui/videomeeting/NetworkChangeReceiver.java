/*
 * On each broadcast it reads the current network state itself rather than the intent's extras. It
 * finishes the screen with a toast when no network is reported or the network is not connected.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.CallUtils;

/** Losing the network ends the video meeting screen. */
final class NetworkChangeReceiver extends BroadcastReceiver {
	final VideoMeetingActivity activity;

	NetworkChangeReceiver(VideoMeetingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = CallUtils.getNetworkInfo(context);
		// A null NetworkInfo is treated the same as a disconnected network.
		if (info == null || !info.isConnected()) {
			Toast.makeText(activity, R.string.net_fail, Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
}
