/*
 * Starts a daemon timer that runs RestartServiceTask every 25 seconds, first firing 25 seconds
 * after start. The timer is held in a static field, so one timer serves all instances, and stop
 * clears it so the next start can create a new one.
 */
package com.obvaren.emicall.service.receiver;

import android.content.Context;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import java.util.Date;
import java.util.Timer;

public final class RestartServicePolling {
	Context context;
	PreferenceStore prefs;
	private static Timer monitorTimer = null;

	public RestartServicePolling(Context context1) {
		context = context1;
		prefs= new PreferenceStore(context);
	}

	public final void start() {
		// While a timer exists, further start calls do nothing, so a later instance's context is
		// not used until stop has run.
		if (monitorTimer == null) {
			long l = (new Date()).getTime() + 25000L;
			long l1 = 25000L;
			Date date = new Date(l);
			long l2 = l1;
			Logger.info("RestartServicePolling",
					(new StringBuilder("Start monitoring sip service with interval = "))
							.append(l2).toString());
			monitorTimer = new Timer("SipServiceMonitor", true);
			monitorTimer.scheduleAtFixedRate(new RestartServiceTask(this), date, l2);
		}
	}

	public static void stop() {
		Logger.info("RestartServicePolling", "Stop monitoring sip service!");
		if (monitorTimer != null) {
			monitorTimer.cancel();
			monitorTimer.purge();
			monitorTimer = null;
		}
	}
}
