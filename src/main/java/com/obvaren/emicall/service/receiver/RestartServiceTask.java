/*
 * Timer task that keeps the SIP service running: on each tick it clears the has_been_quit
 * preference. When the app reports SIP inactive while an active network is connected, it starts
 * the service with an explicit intent that names EmiSipHome as the outgoing activity.
 */
package com.obvaren.emicall.service.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.ui.EmiSipHome;

import java.util.TimerTask;

final class RestartServiceTask extends TimerTask {
	final RestartServicePolling poller;

	RestartServiceTask(RestartServicePolling restartservicepolling) {
		super();
		poller = restartservicepolling;
	}

	@Override
	public final void run() {
		EmiCallApplication sipmgmt = (EmiCallApplication) poller.context.getApplicationContext();
		poller.prefs.put("has_been_quit", false);
		ConnectivityManager connectivitymanager = (ConnectivityManager) poller.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null when no network is active, and the null check below
		// treats that as no restart.
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		// Restart the sip service when it is not running but a network is up
		if (!sipmgmt.isSipActive() && networkinfo != null
				&& networkinfo.isConnected()) {
			Intent intent = new Intent("com.obvaren.emicall.service.SipService").setPackage(poller.context.getPackageName());
			intent.putExtra("outgoing_activity", new ComponentName(
					poller.context, EmiSipHome.class));
			poller.context.startService(intent);
		}
	}
}
