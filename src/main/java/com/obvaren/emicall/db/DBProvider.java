/*
 * Routes each content Uri by its first path segment, checked by table(), to one of three backings:
 * the accountStatus map for accounts_status, nothing for the names in NO_TABLE, and SQLite through
 * EmicDatabase.DatabaseHelper for any existing table or view. A numeric second segment becomes a
 * key condition, and a party name after thread or messages becomes a condition on ORDERING;
 * where() and whereArgs() build these together so the Uri's value is the last bound argument. A
 * bare thread Uri runs a grouped query over messages instead. Status writes always notify
 * observers, SQL updates and deletes only when rows changed.
 */
package com.obvaren.emicall.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's content provider (authority com.obvaren.emicall.db) over the EmicDatabase schema.
 * The first path segment names the table or view ("content://com.obvaren.emicall.db/messages"); an
 * optional numeric second segment selects one row by its key. "thread" lists one row per
 * conversation (message_ordering: the other party of the messages); "thread/<party>" and
 * "messages/<party>" are the messages exchanged with that party. "accounts_status" is the
 * registration state of each account, kept in memory only. A few paths ("sessions", "threads",
 * "favorites"...) have no table behind them: deleting through them removes nothing.
 */
public class DBProvider extends ContentProvider {

	public static final String AUTHORITY = "com.obvaren.emicall.db";

	/** Every column of the accounts table. */
	public static final String[] ACCOUNT_FULL_PROJECTION = { "id", "active", "wizard", "display_name", "priority",
			"acc_id", "reg_uri", "mwi_enabled", "publish_enabled", "reg_timeout", "ka_interval", "pidf_tuple_id",
			"force_contact", "allow_contact_rewrite", "contact_rewrite_method", "contact_params",
			"contact_uri_params", "transport", "use_srtp", "use_zrtp", "proxy", "reg_use_proxy", "realm", "scheme",
			"username", "datatype", "data", "sip_stack", "vm_nbr", "reg_dbr", "try_clean_reg", "use_rfc5626",
			"rfc5626_instance_id", "rfc5626_reg_id", "vid_in_auto_show", "vid_out_auto_transmit", "rtp_port",
			"rtp_enable_qos", "rtp_qos_dscp", "rtp_bound_addr", "rtp_public_addr", "android_group",
			"allow_via_rewrite", "sip_stun_use", "media_stun_use", "ice_cfg_use", "ice_cfg_enable", "turn_cfg_use",
			"turn_cfg_enable", "turn_cfg_server", "turn_cfg_user", "turn_cfg_pwd", "ipv6_media_use" };
	public static final String[] ACCOUNT_PROJECTION = ACCOUNT_FULL_PROJECTION;
	public static final String[] PROJECTION = ACCOUNT_FULL_PROJECTION;
	/** The projection a profile is loaded with (SipProfile.loadProfile). */
	public static final String[] PROFILE_URI = ACCOUNT_FULL_PROJECTION;

	/** Columns of an account status row; further keys written by the SIP side are added. */
	public static final String[] ACCOUNT_STATUS_PROJECTION = { "id", "pjsua_id", "wizard", "active",
			"status_code", "status_text", "added_status", "expires", "display_name", "priority", "reg_uri" };

	static final String THREAD = "thread";
	/** The other party of a message: the conversation it belongs to. */
	static final String ORDERING = "CASE WHEN sender = 'SELF' THEN receiver ELSE sender END";
	/** Receipts from peers (type 103) are stored with the messages but shown in no conversation. */
	static final String NO_RECEIPTS = "type IS NOT 103";
	static final String ACCOUNTS_STATUS = "accounts_status";
	/**
	 * Names here pass table() but have no storage: query returns an empty cursor with the
	 * requested columns, update and delete return 0, and insert throws.
	 */
	private static final Set<String> NO_TABLE = new HashSet<String>(Arrays.asList("sessions", "threads",
			"favorites", "customer_contacts", "customer_groups", "attachments", "group_members", "notifications"));

	private EmicDatabase.DatabaseHelper helper;
	/**
	 * Cache of column names per table or view, filled by columnsOf; names with no table are not
	 * stored and are looked up again each time.
	 */
	private final Map<String, List<String>> columns = new HashMap<String, List<String>>();
	/** Account id -> status values. */
	private final Map<Long, ContentValues> accountStatus = new LinkedHashMap<Long, ContentValues>();

	@Override
	public boolean onCreate() {
		helper = new EmicDatabase.DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Item type only when the second segment is all digits: messages/5 gives an item type,
		// thread/alice a dir type.
		String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		return (rowId(uri) >= 0 ? "vnd.android.cursor.item/vnd.emicall." : "vnd.android.cursor.dir/vnd.emicall.")
				+ table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		// Status rows come from memory, but the cursor still gets the notification Uri so
		// observers see later inserts and updates.
		if (ACCOUNTS_STATUS.equals(table)) {
			Cursor status = queryStatus(rowId(uri));
			status.setNotificationUri(getContext().getContentResolver(), uri);
			return status;
		}
		if (NO_TABLE.contains(table)) {
			// The cursor has no rows; without a projection it has just an _id column.
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c;
		// Only a bare thread Uri takes this branch; the caller's selection is ANDed after the
		// receipt filter and selectionArgs bind to it alone, and without a sort order
		// conversations come newest first.
		if (THREAD.equals(table) && uri.getPathSegments().size() < 2) {
			// One row per conversation: its latest message plus the message and unread counts.
			String sql = "SELECT *, id AS _id, " + ORDERING + " AS message_ordering, COUNT(*) AS counter,"
					+ " SUM(CASE WHEN read = 0 THEN 1 ELSE 0 END) AS unread, MAX(date) AS last_date FROM messages"
					+ " WHERE " + NO_RECEIPTS + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")")
					+ " GROUP BY message_ordering ORDER BY "
					+ (TextUtils.isEmpty(sortOrder) ? "last_date DESC" : sortOrder);
			c = db.rawQuery(sql, selectionArgs);
		} else {
			String where = where(uri, table, selection);
			String[] args = whereArgs(uri, table, selectionArgs);
			// A single conversation also hides receipts.
			if (THREAD.equals(table)) {
				where = TextUtils.isEmpty(where) ? NO_RECEIPTS : "(" + where + ") AND " + NO_RECEIPTS;
			}
			String source = THREAD.equals(table) ? "messages" : table;
			// Android's CursorAdapter needs a column named _id, so tables keyed by id get an alias
			// when no projection is given; messages also get message_ordering.
			if (projection == null && "messages".equals(source)) {
				projection = new String[] { "*", "id AS _id", ORDERING + " AS message_ordering" };
			} else if (projection == null && !columnsOf(source).contains("_id") && columnsOf(source).contains("id")) {
				projection = new String[] { "*", "id AS _id" };
			}
			c = db.query(source, projection, where, args, null, null, sortOrder);
		}
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (ACCOUNTS_STATUS.equals(table)) {
			// The id comes from the values if present, else from the Uri; the row is replaced
			// whole, unlike update, which merges.
			long id = values.containsKey("id") ? values.getAsLong("id") : rowId(uri);
			ContentValues row = new ContentValues(values);
			row.put("id", id);
			synchronized (accountStatus) {
				accountStatus.put(id, row);
			}
			Uri result = ContentUris.withAppendedId(baseUri(table), id);
			notifyChange(table, uri);
			return result;
		}
		if (NO_TABLE.contains(table) || THREAD.equals(table)) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		// Null values are passed on as an empty ContentValues; a failed insert (id below 0)
		// returns null and notifies no one.
		long id = helper.getWritableDatabase().insert(table, null, values != null ? values : new ContentValues());
		if (id < 0) {
			return null;
		}
		notifyChange(table, uri);
		return ContentUris.withAppendedId(baseUri(table), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		if (ACCOUNTS_STATUS.equals(table)) {
			int count = 0;
			synchronized (accountStatus) {
				long id = rowId(uri);
				for (Map.Entry<Long, ContentValues> e : accountStatus.entrySet()) {
					// Without an id in the Uri the values are merged into every status row; with
					// one, only into that row.
					if (id < 0 || e.getKey() == id) {
						e.getValue().putAll(values);
						count++;
					}
				}
				// An id with no row creates it: updating accounts_status/3 with status_code 200
				// when 3 is absent stores status_code 200 and id 3 and returns 1.
				if (count == 0 && id >= 0) {
					ContentValues cv = new ContentValues(values);
					cv.put("id", id);
					accountStatus.put(id, cv);
					count = 1;
				}
			}
			notifyChange(table, uri);
			return count;
		}
		if (NO_TABLE.contains(table)) {
			return 0;
		}
		// Updates through thread reach messages; only thread/<party> narrows them, and no receipt
		// filter is added as in query.
		String source = THREAD.equals(table) ? "messages" : table;
		int count = helper.getWritableDatabase().update(source, values, where(uri, table, selection),
				whereArgs(uri, table, selectionArgs));
		// Only real changes notify; notifyChange also notifies thread when the table is messages.
		if (count > 0) {
			notifyChange(source, uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		if (ACCOUNTS_STATUS.equals(table)) {
			int count;
			synchronized (accountStatus) {
				long id = rowId(uri);
				// Without an id every status row is removed and counted; with one, the count is 1
				// or 0.
				count = id < 0 ? accountStatus.size() : (accountStatus.remove(id) != null ? 1 : 0);
				if (id < 0) {
					accountStatus.clear();
				}
			}
			notifyChange(table, uri);
			return count;
		}
		if (NO_TABLE.contains(table)) {
			return 0;
		}
		String source = THREAD.equals(table) ? "messages" : table;
		int count = helper.getWritableDatabase().delete(source, where(uri, table, selection),
				whereArgs(uri, table, selectionArgs));
		if (count > 0) {
			notifyChange(source, uri);
		}
		return count;
	}

	private Cursor queryStatus(long id) {
		// The fixed status columns come first, then any extra keys found in the matching rows; a
		// row lacking a column gives null in that cell.
		Set<String> cols = new java.util.LinkedHashSet<String>(Arrays.asList(ACCOUNT_STATUS_PROJECTION));
		List<ContentValues> rows = new ArrayList<ContentValues>();
		synchronized (accountStatus) {
			for (Map.Entry<Long, ContentValues> e : accountStatus.entrySet()) {
				if (id < 0 || e.getKey() == id) {
					// Rows are copied under the lock, so the cursor is built from a snapshot after
					// the lock is released.
					rows.add(new ContentValues(e.getValue()));
					cols.addAll(e.getValue().keySet());
				}
			}
		}
		String[] names = cols.toArray(new String[cols.size()]);
		MatrixCursor c = new MatrixCursor(names);
		for (ContentValues cv : rows) {
			Object[] row = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				row[i] = cv.get(names[i]);
			}
			c.addRow(row);
		}
		return c;
	}

	/** The table a Uri names; unknown names are refused. */
	private String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty()) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String table = segments.get(0);
		// Only the first segment is checked here; further segments are left to rowId and
		// isConversation.
		if (THREAD.equals(table) || ACCOUNTS_STATUS.equals(table) || NO_TABLE.contains(table)
				|| !columnsOf(table).isEmpty()) {
			return table;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/** The numeric row id in the second segment, or -1. */
	private static long rowId(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// A digit string above Long.MAX_VALUE makes parseLong throw NumberFormatException.
		if (segments.size() > 1 && TextUtils.isDigitsOnly(segments.get(1))) {
			return Long.parseLong(segments.get(1));
		}
		return -1;
	}

	/** The selection joined with the row or conversation the Uri names. */
	private String where(Uri uri, String table, String selection) {
		String extra = null;
		// The conversation check runs first, so thread/123 filters on party 123 while messages/123
		// selects row 123.
		if (isConversation(uri, table)) {
			extra = "(" + ORDERING + ") = ?";
		} else if (rowId(uri) >= 0) {
			// Tables with an _id column are keyed by it, others by id.
			extra = (columnsOf(table).contains("_id") ? "_id" : "id") + " = ?";
		}
		if (extra == null) {
			return selection;
		}
		// Parentheses keep an OR in the selection from escaping: read = 0 with messages/alice
		// gives (read = 0) AND (CASE ...) = ?, with alice bound last.
		return TextUtils.isEmpty(selection) ? extra : "(" + selection + ") AND " + extra;
	}

	private String[] whereArgs(Uri uri, String table, String[] selectionArgs) {
		String value;
		if (isConversation(uri, table)) {
			value = uri.getPathSegments().get(1);
		} else if (rowId(uri) >= 0) {
			value = String.valueOf(rowId(uri));
		} else {
			return selectionArgs;
		}
		// The Uri's value is appended after the caller's arguments, matching the condition's place
		// at the end of the where clause.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, n);
		}
		args[n] = value;
		return args;
	}

	/** "thread/<party>" or "messages/<party>": the messages exchanged with that party. */
	private static boolean isConversation(Uri uri, String table) {
		// True for thread with any second segment, or for messages with a non-numeric one.
		return uri.getPathSegments().size() > 1 && (THREAD.equals(table) || "messages".equals(table))
				&& (THREAD.equals(table) || rowId(uri) < 0);
	}

	/** Column names of a table or view, empty when there is no such table. */
	private List<String> columnsOf(String table) {
		synchronized (columns) {
			List<String> list = columns.get(table);
			if (list == null) {
				list = new ArrayList<String>();
				Cursor c = helper.getReadableDatabase().rawQuery(
						"SELECT name FROM sqlite_master WHERE (type = 'table' OR type = 'view') AND name = ?",
						new String[] { table });
				boolean exists = c.moveToFirst();
				c.close();
				// Missing tables are not cached and an empty list is returned, which makes table()
				// refuse the Uri.
				if (exists) {
					c = helper.getReadableDatabase().rawQuery("PRAGMA table_info(\"" + table + "\")", null);
					while (c.moveToNext()) {
						list.add(c.getString(c.getColumnIndex("name")));
					}
					c.close();
					columns.put(table, list);
				}
			}
			return list;
		}
	}

	private static Uri baseUri(String table) {
		return Uri.parse("content://" + AUTHORITY + "/" + table);
	}

	private void notifyChange(String table, Uri uri) {
		android.content.ContentResolver resolver = getContext().getContentResolver();
		resolver.notifyChange(uri, null);
		resolver.notifyChange(baseUri(table), null);
		if ("messages".equals(table)) {
			resolver.notifyChange(baseUri(THREAD), null);
		}
	}
}
