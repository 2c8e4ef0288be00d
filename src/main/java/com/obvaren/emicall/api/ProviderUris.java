package com.obvaren.emicall.api;

import android.net.Uri;

/** Uris of the web meeting tables in the app's provider. */
public final class ProviderUris {

	public static final Uri WEB_MEETING_URI = Uri.parse("content://com.obvaren.emicall.db/meetingtab");
	/**
	 * This is a table separate from meetingtab, under the same provider authority.
	 */
	public static final Uri NAMTSO_ACCOUNT_URI = Uri.parse("content://com.obvaren.emicall.db/meetingaccount");

	private ProviderUris() {
	}
}
