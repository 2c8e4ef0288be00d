package com.obvaren.emicall.api;

import android.net.Uri;

/** The call log table Uri under the name the group parser uses. */
public final class CallLogs {

	/**
	 * This Uri equals CallLogContract.CONTENT_URI; keep the two in step.
	 */
	public static final Uri CALL_LOG_URI = Uri.parse("content://com.obvaren.emicall.db/calllogs");

	private CallLogs() {
	}
}
