package com.obvaren.emicall.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Rules of the outgoing_filters table (per account, by priority): a rule whose action is
 * ACTION_AUTO_ANSWER and whose "matches" pattern fits a caller answers that call automatically
 * with the status code kept in "replace" (200 when empty).
 */
public class Filter {

	public static final int ACTION_AUTO_ANSWER = 4;

	private static final Uri FILTER_URI = Uri.parse("content://com.obvaren.emicall.db/outgoing_filters");

	/** The auto-answer code for a caller on the account, or -1 when no rule applies. */
	public static int isAutoAnswerNumber(Context context, long accountId, String number, Bundle extraHeaders) {
		if (number == null) {
			return -1;
		}
		// Only this account's auto-answer rules are read, in ascending priority order, so the
		// first rule that matches decides.
		Cursor c = context.getContentResolver().query(FILTER_URI, new String[] { "matches", "replace" },
				"account = ? and action = ?", new String[] { String.valueOf(accountId), String.valueOf(ACTION_AUTO_ANSWER) },
				"priority");
		if (c == null) {
			return -1;
		}
		try {
			while (c.moveToNext()) {
				String matches = c.getString(0);
				try {
					// An empty pattern fits every caller, and matches() requires the whole number
					// to fit the pattern, not just a part of it.
					if (TextUtils.isEmpty(matches) || Pattern.compile(matches).matcher(number).matches()) {
						String code = c.getString(1);
						// For example, a replace of "486" answers with 486, and an empty one
						// answers with 200.
						return TextUtils.isEmpty(code) ? 200 : Integer.parseInt(code);
					}
				} catch (PatternSyntaxException e) {
					// a broken rule is skipped
				} catch (NumberFormatException e) {
					// A code that is not numeric still answers the call, with 200.
					return 200;
				}
			}
		} finally {
			c.close();
		}
		return -1;
	}
}
