package com.obvaren.emicall.models;

import java.io.Serializable;

/**
 * A Wi-Fi network where attendance may be signed (Gson-mapped from the rule's "wifi_mac" list).
 */
public class AttendanceAddr implements Serializable {

	/**
	 * Kept fixed, so serialized instances still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Gson matches fields by name, so renaming mac_addr or wifi_name would leave them unfilled.
	 */
	private String mac_addr;
	private String wifi_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMac_addr() {
		return mac_addr;
	}

	public void setMac_addr(String mac_addr) {
		this.mac_addr = mac_addr;
	}

	public String getWifi_name() {
		return wifi_name;
	}

	public void setWifi_name(String wifi_name) {
		this.wifi_name = wifi_name;
	}
}
