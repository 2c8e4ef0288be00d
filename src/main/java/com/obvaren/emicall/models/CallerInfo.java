package com.obvaren.emicall.models;

import android.content.Context;

import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.utils.CommonUtils;

/**
 * Who a call log entry is with: the name of the directory contact behind a SIP address.
 */
public class CallerInfo {

	public String name;
	public String numberLabel;
	public int numberType;

	/** The caller behind "sip:number@host", or null when the directory has no such number. */
	public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
		if (sipUri == null) {
			return null;
		}
		// The directory is searched by what extractUserId takes from the URI, not by the whole
		// URI.
		String number = CommonUtils.extractUserId(sipUri);
		ContactItem contact = ContactCache.getInstance().getContactByNumber(number);
		if (contact == null) {
			return null;
		}
		CallerInfo info = new CallerInfo();
		info.name = contact.displayname;
		info.numberLabel = contact.number;
		// The type is always 0, and the label holds the contact's number rather than a label text.
		info.numberType = 0;
		return info;
	}
}
