package com.obvaren.emicall.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvaren.emicall.utils.PreferenceStore2;

/**
 * Signs the user in for attendance when the app starts inside the office Wi-Fi (extras
 * macAddress, wifiName: the access point's BSSID and SSID) and the auto check-in switch (pref
 * isAutoCheck, "1") is on; a success is shown as a system dialog
 * and counted in attendance_check_count.
 */
public class AutoCheckService extends Service {

	final String tag = "AutoCheckService";
	PreferenceStore2 preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = new PreferenceStore2(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a BSSID there is nothing to sign in with. The switch is read on every start, so
		// turning it off stops later sign-ins.
		if (intent != null && intent.getStringExtra("macAddress") != null
				&& "1".equals(preferences.getString("isAutoCheck"))) {
			// The request runs on its own thread, off the main thread services use.
			new Thread(new AutoCheckInTask(this, intent.getStringExtra("macAddress"),
					intent.getStringExtra("wifiName")), "AutoCheckIn").start();
		}
		// Not sticky, so a killed process does not replay a sign-in.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
