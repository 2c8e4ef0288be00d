/*
 * Mutable check-in message with public fields: customer, number, address, the coordinates where
 * the check-in ran, link, date, status, caid, info, cid, flag, regular on and off times, type,
 * Wi-Fi and work state. Every String field starts null and cid starts at 0.
 */
package com.obvaren.emicall.models;

public class CheckinMsg {
	public  String customer;
	public String number = null;
	public String address = null;
	
	// The coordinate where the user exec checkin
	public String longtitude = null;
	public String latitude = null;
	public String link = null;
	public String date = null;
	
	public String status = null;
	public String caid = null;
	public String info = null;
	public int cid = 0;
	
	public String flag;
	public String regular_ontime, regular_offtime;

	public String type;
	public String wifi;
	public String work_state;
	/**
	 * Lists every field except flag, in bracketed name=value form.
	 */
	@Override
	public String toString() {
		return "CheckinMsg [number=" + number + ", address=" + address
				+ ", longtitude=" + longtitude + ", latitude=" + latitude
				+ ", link=" + link + ", date=" + date + ", status=" + status
				+ ", caid=" + caid + ", info=" + info + ", cid=" + cid
				+ ", customer=" + customer + ", regular_ontime="
				+ regular_ontime + ", regular_offtime=" + regular_offtime
				+ ", type=" + type + ", wifi=" + wifi +", work_state="+work_state+"]";
	}


}
