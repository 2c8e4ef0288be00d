/*
 * Holds the same messages-table Uri as MessageTable and ChatMessage.CONTENT_URI, static only.
 */
package com.obvaren.emicall.api;

import android.net.Uri;

/** The messages table Uri. */
public final class SipMessages {

	public static final Uri CONTENT_URI = Uri.parse("content://com.obvaren.emicall.db/messages");

	private SipMessages() {
	}
}
