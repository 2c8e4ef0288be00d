/*
 * Runs on its own thread, started by AutoCheckService, and makes a single sign-in request with the
 * network it was given. The location is left empty because the sign-in is tied to the Wi-Fi.
 */
package com.obvaren.emicall.service;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.AttendanceAddr;
import com.obvaren.emicall.models.AttendanceLocation;
import com.obvaren.emicall.utils.DeviceInfoUtils;
import com.obvaren.emicall.utils.Logger;

/**
 * Sends the attendance sign-in (kind 0, marked automatic) with the Wi-Fi the phone is in;
 * CheckInCallback shows the result.
 */
final class AutoCheckInTask implements Runnable {
	/**
	 * Not private; the task itself is handed to CheckInCallback.
	 */
	final AutoCheckService service;
	private final String macAddress;
	private final String wifiName;

	AutoCheckInTask(AutoCheckService service, String macAddress, String wifiName) {
		this.service = service;
		this.macAddress = macAddress;
		this.wifiName = wifiName;
	}

	@Override
	public void run() {
		Logger.info(service.tag, "auto check in at " + wifiName + " " + macAddress);
		// The address id stays null; only the BSSID and SSID identify the network.
		AttendanceAddr address = new AttendanceAddr();
		address.setMac_addr(macAddress);
		address.setWifi_name(wifiName);
		// The cast requires the service's application to be EmiCallApplication. The new
		// AttendanceLocation has all fields null.
		WebService.submitAttendanceSign(0, 1, new AttendanceLocation(), address,
				DeviceInfoUtils.getRandKey((EmiCallApplication) service.getApplication()),
				new CheckInCallback(this));
	}
}
