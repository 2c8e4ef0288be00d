package com.obvaren.emicall.api;

import android.net.Uri;

/** Uris of the app's call log table (calllogs). */
public final class CallLogContract {

	public static final Uri CONTENT_URI = Uri.parse("content://com.obvaren.emicall.db/calllogs");
	/**
	 * This is the same Uri as CONTENT_URI under a second name; change both together.
	 */
	public static final Uri CALLS_URI = Uri.parse("content://com.obvaren.emicall.db/calllogs");

	private CallLogContract() {
	}
}
