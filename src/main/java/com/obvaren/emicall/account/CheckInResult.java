package com.obvaren.emicall.account;

/**
 * The reply to an outdoor check-in (/Talk/Api/checkin/): status "0" on success, info the check-in
 * time the server recorded, sStatus its kind (s_status) and randKey the key to send with the next
 * check-in.
 */
public class CheckInResult {
	/**
	 * Filled with getString, so a numeric status arrives as its text, and success is the string
	 * "0".
	 */
	public String status;
	public String info;
	public String sStatus;
	public String randKey;
	/** The recorded time of the check-in, as the server sent it. */
	public String timestamp;
}
