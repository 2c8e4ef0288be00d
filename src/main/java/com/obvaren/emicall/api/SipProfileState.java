/*
 * Carries one account's registration state between the SIP side and the provider's in-memory
 * status rows. An instance starts from a SipProfile (settings only) or from a Cursor row, and its
 * stack fields are then set through the setters. getAsContentValues turns it back into a row under
 * the same column keys the Cursor constructor reads. isValidForCall combines those fields into the
 * single yes or no a caller needs before dialing.
 */
package com.obvaren.emicall.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * Registration state of one account in the SIP stack: a row of SipProfile.ACCOUNT_STATUS_URI
 * (content://com.obvaren.emicall.db/accounts_status[/id]), which the provider keeps in memory.
 */
public class SipProfileState {

	public static final String ACCOUNT_ID = "id";
	public static final String PJSUA_ID = "pjsua_id";
	public static final String WIZARD = "wizard";
	public static final String ACTIVE = "active";
	public static final String STATUS_CODE = "status_code";
	public static final String STATUS_TEXT = "status_text";
	public static final String ADDED_STATUS = "added_status";
	public static final String EXPIRES = "expires";
	public static final String DISPLAY_NAME = "display_name";
	public static final String PRIORITY = "priority";
	public static final String REG_URI = "reg_uri";

	/**
	 * All eleven column keys, in the same order getAsContentValues writes them.
	 */
	public static final String[] FULL_PROJECTION = new String[] { ACCOUNT_ID, PJSUA_ID, WIZARD, ACTIVE,
			STATUS_CODE, STATUS_TEXT, ADDED_STATUS, EXPIRES, DISPLAY_NAME, PRIORITY, REG_URI };

	/**
	 * The -1 defaults mark values the stack has not reported yet; pjsuaId in particular keeps
	 * isAddedToStack false until setPjsuaId gives an index of 0 or more.
	 */
	long accountId = -1;
	int pjsuaId = -1;
	String wizard = "";
	boolean active;
	int statusCode = -1;
	String statusText = "";
	int addedStatus = -1;
	int expires;
	String displayName = "";
	int priority;
	String regUri = "";

	public SipProfileState() {
	}

	/**
	 * Only profile settings are copied; pjsuaId, statusCode and addedStatus stay -1 and expires
	 * stays 0, so the new state is not valid for a call until the stack fills them in.
	 */
	public SipProfileState(SipProfile account) {
		accountId = account.id;
		wizard = account.wizard;
		active = account.active;
		displayName = account.display_name;
		priority = account.priority;
		regUri = account.reg_uri;
	}

	/**
	 * Columns are looked up by name, so a cursor with a partial projection leaves the missing
	 * fields at their defaults; a NULL text column can leave wizard, statusText, displayName or
	 * regUri null, and isValidForCall treats a null regUri like an empty one.
	 */
	public SipProfileState(Cursor c) {
		int i;
		if ((i = c.getColumnIndex(ACCOUNT_ID)) >= 0) accountId = c.getLong(i);
		if ((i = c.getColumnIndex(PJSUA_ID)) >= 0) pjsuaId = c.getInt(i);
		if ((i = c.getColumnIndex(WIZARD)) >= 0) wizard = c.getString(i);
		// Stored as 1 or 0 by getAsContentValues; any other number reads as inactive.
		if ((i = c.getColumnIndex(ACTIVE)) >= 0) active = c.getInt(i) == 1;
		if ((i = c.getColumnIndex(STATUS_CODE)) >= 0) statusCode = c.getInt(i);
		if ((i = c.getColumnIndex(STATUS_TEXT)) >= 0) statusText = c.getString(i);
		if ((i = c.getColumnIndex(ADDED_STATUS)) >= 0) addedStatus = c.getInt(i);
		if ((i = c.getColumnIndex(EXPIRES)) >= 0) expires = c.getInt(i);
		if ((i = c.getColumnIndex(DISPLAY_NAME)) >= 0) displayName = c.getString(i);
		if ((i = c.getColumnIndex(PRIORITY)) >= 0) priority = c.getInt(i);
		if ((i = c.getColumnIndex(REG_URI)) >= 0) regUri = c.getString(i);
	}

	/** The row as the provider stores it under accounts_status/{account id}. */
	public ContentValues getAsContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(ACCOUNT_ID, accountId);
		cv.put(PJSUA_ID, pjsuaId);
		cv.put(WIZARD, wizard);
		cv.put(ACTIVE, active ? 1 : 0);
		cv.put(STATUS_CODE, statusCode);
		cv.put(STATUS_TEXT, statusText);
		cv.put(ADDED_STATUS, addedStatus);
		cv.put(EXPIRES, expires);
		cv.put(DISPLAY_NAME, displayName);
		cv.put(PRIORITY, priority);
		cv.put(REG_URI, regUri);
		return cv;
	}

	public long getAccountId() {
		return accountId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Result of adding the account to the stack: 0 (PJ_SUCCESS) added, other codes failed, -1 never added. */
	public int getAddedStatus() {
		return addedStatus;
	}

	public void setAddedStatus(int addedStatus) {
		this.addedStatus = addedStatus;
	}

	/**
	 * Depends only on pjsuaId, not on addedStatus.
	 */
	public boolean isAddedToStack() {
		return pjsuaId >= 0;
	}

	public String getRegUri() {
		return regUri;
	}

	public int getPjsuaId() {
		return pjsuaId;
	}

	public void setPjsuaId(int pjsuaId) {
		this.pjsuaId = pjsuaId;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	/** Seconds the registration still holds; 0 or -1 when not registered. */
	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	/** An active account can call once it is in the stack and, if it registers, is registered. */
	public boolean isValidForCall() {
		if (!active || !isAddedToStack()) {
			return false;
		}
		if (TextUtils.isEmpty(regUri)) {
			return true;
		}
		return statusCode == 200 && expires > 0;
	}
}
