package com.obvaren.emicall.models;

/**
 * A Wi-Fi network in the rule's Wi-Fi picker list: name, BSSID, whether it is the chosen one and
 * whether the phone is connected to it.
 */
public class WifiBean {

	private String wifiName;
	private String mac;
	/**
	 * True for the network chosen in the picker; the getter is getState.
	 */
	private boolean state;
	/**
	 * True for the network the phone is connected to.
	 */
	private boolean connecting;

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}
}
