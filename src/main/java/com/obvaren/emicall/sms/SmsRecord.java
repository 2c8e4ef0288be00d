package com.obvaren.emicall.sms;

/**
 * One text message read from the phone's inbox.
 */
public class SmsRecord {

	/**
	 * SmsReader never builds a record with a null body.
	 */
	private final String body;

	public SmsRecord(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
