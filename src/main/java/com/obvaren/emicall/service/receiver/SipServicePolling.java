/*
 * Follows the same polling pattern as RestartServicePolling, but for a running SipService: a
 * static daemon timer fires SipServiceTask every 30 seconds, starting 30 seconds after start. The
 * static stop cancels the timer and nulls it so start can create a new one.
 */
package com.obvaren.emicall.service.receiver;

import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

import java.util.Date;
import java.util.Timer;

public final class SipServicePolling {
	SipService service;
	private static Timer monitorTimer = null;

	public SipServicePolling(SipService transportconfiguration) {
		service = transportconfiguration;
	}

	public final void start() {
		// The null check keeps a second start call from scheduling a second timer.
		if (monitorTimer == null) {
			long l = (new Date()).getTime() + 30000L;
			long l1 = 30000L;
			Date date = new Date(l);
			long l2 = l1;
			Logger.info("SipServicePolling",
					(new StringBuilder("Start monitoring sip service with interval = "))
							.append(l2).toString());
			monitorTimer = new Timer("SipServiceMonitor", true);
			monitorTimer.scheduleAtFixedRate(new SipServiceTask(this), date, l2);
		}
	}

	public static void stop() {
		Logger.info("SipServicePolling", "Stop monitoring sip service!");
		if (monitorTimer != null) {
			monitorTimer.cancel();
			monitorTimer.purge();
			monitorTimer = null;
		}
	}
}
