package com.obvaren.emicall.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads text messages from the phone's inbox.
 */
public class SmsReader {

	private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

	/**
	 * Messages received at or after the given time, newest first;
	 * empty when the inbox can't be read.
	 */
	public static List<SmsRecord> readSince(Context context, Date since) {
		List<SmsRecord> records = new ArrayList<SmsRecord>();
		// The SMS provider's date column is in epoch milliseconds, the same unit as
		// Date.getTime(), so the bound compares directly.
		Cursor cursor = context.getContentResolver().query(INBOX_URI, new String[] { "body" }, "date >= ?",
				new String[] { String.valueOf(since.getTime()) }, "date DESC");
		// query() may return null when the provider cannot be read; the list then stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String body = cursor.getString(0);
				// Rows without a body are skipped, so the list can be shorter than the cursor.
				if (body != null) {
					records.add(new SmsRecord(body));
				}
			}
			cursor.close();
		}
		return records;
	}
}
