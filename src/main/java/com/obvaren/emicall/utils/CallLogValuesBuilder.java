/*
 * Builds the ContentValues for one call-log row from a finished SIP call and the shared
 * SessionInfo. The row holds number, date, type, new flag, duration, status and caller details,
 * plus a comma-separated participants list. It returns null when that list would be empty or,
 * without ids, would hold fewer than two numbers.
 */
package com.obvaren.emicall.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog.Calls;

import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.models.CallerInfo;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.Filter;
import com.obvaren.emicall.models.SessionInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通话记录值构建辅助类
 */
public final class CallLogValuesBuilder {
	public static ContentValues buildCallLogValues(Context context, SipCallSession callInfo, long startTime, String ids) {
		ContentValues cv = new ContentValues();
		String remoteContact = callInfo.getRemoteUri();
		// A non-empty channel name from SessionInfo is stored as the number in place of the remote
		// URI.
		if (!SessionInfo.getInstance().getChannelName().equals("")) {
			cv.put("number", SessionInfo.getInstance().getChannelName());
		} else {
			cv.put("number", remoteContact);
		}
		
		// Pulls user@host out of a SIP URI that may carry a quoted display name, e.g. "A"
		// <sip:1001@h> gives 1001@h. A string that does not match is used whole for the
		// auto-answer check.
		final Pattern p = Pattern.compile(
				"^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*@[^>]*)(?:>)?",
				Pattern.CASE_INSENSITIVE);
		final Matcher m = p.matcher(remoteContact);
		
		String remoteContactCheck = remoteContact;
		if (m.matches()) {
			remoteContactCheck = m.group(2);
		}
		
		cv.put("date", startTime > 0l ? startTime : System.currentTimeMillis());

		int type = Calls.OUTGOING_TYPE;
		boolean isNew = callInfo.isMissed();
		// A missed call that had a start time, or that ended with 603 (SIP Decline), is logged as
		// incoming and not new. Only a missed call with neither stays missed and new, and calls
		// not flagged missed are logged as outgoing.
		if (isNew) {
			type = Calls.MISSED_TYPE;
			Logger.debug("CallLogHelper", "Last status code is "
					+ callInfo.getStatusCode());
			if (startTime > 0) {
				type = Calls.INCOMING_TYPE;
				isNew = false;
			} else if (callInfo.getStatusCode() == 603) {
				type = Calls.INCOMING_TYPE;
				isNew = false;
			}
		}
		
		// When the auto-answer result for this number equals the call's status code, the entry is
		// not marked new.
		if (Filter.isAutoAnswerNumber(
				context,
				callInfo.getAccountId(), remoteContactCheck, null) == callInfo
				.getStatusCode()) {
			isNew = false;
		}

		if (ids != null) {
			StringBuilder impts = new StringBuilder();
			// On a ptt channel, copy-list numbers not already in ids are appended, e.g. ids 8001
			// with copy list 8001, 8002 gives 8001,8002. The test is a substring check, so a
			// number found inside ids is also skipped.
			if (SessionInfo.getInstance().getChannelName() != null && SessionInfo.getInstance().getChannelName().contains("ptt")) {
				for (final ContactItem contact : SessionInfo.getInstance().getCopyList()) {
					if (!ids.contains(contact.number)) {
						impts.append(contact.number);
						impts.append(",");
					}
				}
			}
			if (impts.length() > 0) {
				impts.deleteCharAt(impts.length() - 1);
				cv.put("participants", ids + "," + impts.toString());
			} else {
				// With no extra numbers, one leading 9 is dropped (98001 becomes 8001), and an
				// empty result gives null.
				if (ids.startsWith("9")) {
					ids = ids.substring(1, ids.length());
				}
				if (ids.equals("")) {
					return null;
				}
				cv.put("participants", ids);
			}
		} else {
			StringBuilder impts = new StringBuilder();
			boolean flag = true;
			ContactItem user = null;
			// The first admin-role contact is listed first, then every other contact in list
			// order, each with one leading 9 removed; e.g. 8002 and admin 98001 give 8001,8002.
			for (final ContactItem contact : SessionInfo.getInstance().getCopyList()) {
				if (contact.isAdminRole() && flag) {
					user = contact;
					flag = false;
					if (user.number.startsWith("9")) {
						impts.append(user.number
								.substring(1, user.number.length()));
					} else {
						impts.append(user.number);
					}
					impts.append(",");
					break;
				}
			}
			for (final ContactItem contact : SessionInfo.getInstance().getCopyList()) {
				if (contact != user) {
					if (contact.number.startsWith("9")) {
						impts.append(contact.number.substring(1, contact.number.length()));
					} else {
						impts.append(contact.number);
					}
					impts.append(",");
				}
			}
			if (impts.length() > 0) {
				impts.deleteCharAt(impts.length() - 1);
			}
			if (impts.length() > 0
					&& impts.toString().contains(",")) {
				cv.put("participants", impts.toString());
			} else {
				return null;
			}
		}

		cv.put("type", type);
		cv.put("new", isNew ? 1 : 0);
		// Duration is in whole seconds since startTime, e.g. 65,400 ms gives 65; a call with no
		// start time gets 0.
		cv.put("duration",
				startTime > 0 ? (System.currentTimeMillis() - startTime)
						/ 1000L : 0);

		cv.put("account_id", callInfo.getAccountId());
		cv.put("status_code", callInfo.getStatusCode());
		cv.put("status_text", callInfo.getStatusText());

		final CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(context, remoteContact);
		if (callerInfo != null) {
			cv.put("name", callerInfo.name);
			cv.put("numberlabel", callerInfo.numberLabel);
			cv.put("numbertype", callerInfo.numberType);
		}

		return cv;
	}
}
