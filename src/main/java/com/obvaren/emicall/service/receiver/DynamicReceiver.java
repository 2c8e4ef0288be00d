package com.obvaren.emicall.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;

/**
 * Watches the network for the SIP service: a connectivity broadcast or a change of the IP routes
 * makes the service register its accounts again over the new network.
 */
public final class DynamicReceiver extends BroadcastReceiver {

	private static final String TAG = "DynamicReceiver";
	private static final long ROUTE_POLL_INTERVAL = 60000L;

	final SipService service;
	/** Routes at the last (re)start of monitoring. */
	String lastRoute = "";
	/** Network state last acted on ("connected:WIFI", "disconnected"). */
	private String lastState = null;
	private Timer routeTimer;

	public DynamicReceiver(SipService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// onReceive only hands off the broadcast. Resolving the state, reading /proc and
		// restarting the stack run on the service executor, with the receiver, context and intent
		// passed along.
		service.getExecutor().execute(new DynamicReceiverTask(this, context, intent));
	}

	/** The IP routing table as the kernel lists it ("" when it can't be read). */
	static String getCurrentRoute() {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/net/route"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			// A read that fails partway returns "" rather than a partial table, so a failure shows
			// up as a route change against a real baseline.
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing more to read
				}
			}
		}
		return sb.toString();
	}

	/** The network state a connectivity broadcast tells of. */
	final String resolveAction(Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return intent.getAction();
		}
		ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected() || intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			return "disconnected";
		}
		return "connected:" + ni.getTypeName();
	}

	/** A new network: register again over it (the first state heard only starts the watch). */
	final void handleIntent(Context context, Intent intent, String state) {
		Logger.info(TAG, "Network state " + state + " (was " + lastState + ")");
		// The first state ever heard (lastState null) is not a change, so starting the watch never
		// restarts the service. The same state twice is not a change either.
		boolean changed = lastState != null && !lastState.equals(state);
		lastState = state;
		if (state != null && state.startsWith("connected")) {
			// A disconnected state only records lastState. The route timer keeps running, and the
			// next connected state with a different value triggers the restart.
			if (changed && service.isConnectivityValid()) {
				service.restart();
			}
			synchronized (this) {
				// After a restart the routes are read again as the baseline, so the next poll does
				// not count the same move a second time.
				if (routeTimer == null) {
					startMonitoring();
				} else if (changed) {
					// restarted above: take the new routes as the baseline
					String route = getCurrentRoute();
					synchronized (lastRoute) {
						lastRoute = route;
					}
				}
			}
		}
	}

	/** Remembers the current routes and checks them every minute. */
	final synchronized void startMonitoring() {
		String route = getCurrentRoute();
		synchronized (lastRoute) {
			lastRoute = route;
		}
		if (routeTimer == null) {
			routeTimer = new Timer("RouteMonitor", true);
			// The first check comes one minute after start, then once a minute. The timer thread
			// is a daemon, so it never keeps the process alive.
			routeTimer.schedule(new RouteMonitorTask(this), ROUTE_POLL_INTERVAL, ROUTE_POLL_INTERVAL);
		} else if (service.isConnectivityValid()) {
			// called again by the route monitor: the routes moved
			service.restart();
		}
	}

	public synchronized void stopMonitoring() {
		if (routeTimer != null) {
			routeTimer.cancel();
			// A cancelled Timer cannot be scheduled again, so it is dropped and the next connected
			// state builds a new one.
			routeTimer = null;
		}
	}
}
