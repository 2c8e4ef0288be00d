package com.obvaren.emicall.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.ui.AppActivityManager;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Refreshes the company contacts from the server in the background, every UPDATE_TIME_KEY
 * milliseconds (default updateInterval) while the AUTO_UPDATE_KEY setting is on.
 */
public class RefreshBackService extends Service {

	/** Preference: refresh period in ms, as text. */
	public static final String UPDATE_TIME_KEY = "contacts_update_interval";
	/** Preference: whether the contacts refresh by themselves. */
	public static final String AUTO_UPDATE_KEY = "contacts_auto_update";
	/** Refresh period (ms) used while none is stored: 30 minutes. */
	public static int updateInterval = 30 * 60 * 1000;

	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		AppActivityManager.getInstance().setRefreshService(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PreferenceStore prefs = new PreferenceStore(this);
		String stored = prefs.getString(UPDATE_TIME_KEY);
		// The stored value is milliseconds as text; for example, "1800000" is 30 minutes. With
		// nothing stored, updateInterval applies.
		long period = stored != null ? Long.parseLong(stored) : updateInterval;
		// Each start replaces the timer, so repeated starts never run two refresh loops.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer("RefreshBackService", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The switch is read on every tick, so turning it off takes effect without
				// restarting the service. The first tick waits one full period.
				if (new PreferenceStore(RefreshBackService.this).getBoolean(AUTO_UPDATE_KEY, false)) {
					Logger.info("RefreshBackService", "Refresh the contacts");
					SyncServiceHelper.getInstance(RefreshBackService.this)
							.startSync((EmiCallApplication) getApplicationContext());
				}
			}
		}, period, period);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Cancelling here stops the ticks once the service is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Cleared so that AppActivityManager holds no destroyed service.
		AppActivityManager.getInstance().setRefreshService(null);
		super.onDestroy();
	}
}
