package com.obvaren.emicall.api;

import android.net.Uri;

/**
 * Content Uris of the app's provider (db.DBProvider, authority com.obvaren.emicall.db). Each path
 * is the name of the table or view it reads and writes; several names point at one table.
 */
public final class ApiUris {

	/**
	 * The authority must stay equal to the provider's, com.obvaren.emicall.db, or none of these
	 * Uris resolve.
	 */
	private static final String BASE = "content://com.obvaren.emicall.db/";

	public static final Uri CONTACTS_URI = Uri.parse(BASE + "webcontacts");
	/** The contacts view: web contacts joined with their group rows (column n_gid). */
	public static final Uri CONTACTS_IN_GROUPS_URI = Uri.parse(BASE + "contacts");
	/**
	 * These three names and SECONDARY_SYNC_URI all reach the contactgroup table, so a write
	 * through any one is seen through the others.
	 */
	public static final Uri GROUP_NUMBERS_URI = Uri.parse(BASE + "contactgroup");
	public static final Uri CONTACT_GROUPS_URI = Uri.parse(BASE + "contactgroup");
	public static final Uri CONTACT_GROUP_URI = Uri.parse(BASE + "contactgroup");
	public static final Uri WEB_GROUPS_URI = Uri.parse(BASE + "webgroup");
	/** Cleared before a full contact download: groups, then group memberships. */
	public static final Uri PRIMARY_SYNC_URI = Uri.parse(BASE + "webgroup");
	public static final Uri SECONDARY_SYNC_URI = Uri.parse(BASE + "contactgroup");

	/**
	 * Seven names share the customers table; renaming that table means changing all seven paths.
	 */
	public static final Uri CRM_ITEM_URI = Uri.parse(BASE + "customers");
	public static final Uri CRM_URI = Uri.parse(BASE + "customers");
	public static final Uri CRM_CUSTOMER_URI = Uri.parse(BASE + "customers");
	public static final Uri CUSTOMER_URI = Uri.parse(BASE + "customers");
	public static final Uri customerUri = Uri.parse(BASE + "customers");
	public static final Uri CUSTOMERS_URI = Uri.parse(BASE + "customers");
	public static final Uri CUSTOMER_CIRCLE_URI = Uri.parse(BASE + "customers");

	/**
	 * Customer events and records are one table: these nine names all read and write
	 * customerevents.
	 */
	public static final Uri CRM_EVENT_URI = Uri.parse(BASE + "customerevents");
	public static final Uri customerEventsUri = Uri.parse(BASE + "customerevents");
	public static final Uri CUSTOMER_EVENTS_URI = Uri.parse(BASE + "customerevents");
	public static final Uri CUSTOMER_EVENT_URI = Uri.parse(BASE + "customerevents");
	public static final Uri CUSTOMER_RECORD_URI = Uri.parse(BASE + "customerevents");
	public static final Uri RECORD_URI = Uri.parse(BASE + "customerevents");
	public static final Uri recordsUri = Uri.parse(BASE + "customerevents");
	public static final Uri RECORDS_URI = Uri.parse(BASE + "customerevents");
	public static final Uri OUTSIDE_RECORD_URI = Uri.parse(BASE + "customerevents");

	public static final Uri FILES_URI = Uri.parse(BASE + "files");
	public static final Uri MEETINGS_URI = Uri.parse(BASE + "meetingtab");
	/**
	 * Three names share the telemarket table.
	 */
	public static final Uri TELE_CUSTOMER_URI = Uri.parse(BASE + "telemarket");
	public static final Uri TELE_CUSTOMERS_URI = Uri.parse(BASE + "telemarket");
	public static final Uri teleCustomerUri = Uri.parse(BASE + "telemarket");
	public static final Uri MESSAGES_URI = Uri.parse(BASE + "messages");

	/** Conversation lists are computed from the messages table, so clearing them removes nothing. */
	public static final Uri MESSAGE_SESSIONS_URI = Uri.parse(BASE + "sessions");
	/**
	 * Same path as MESSAGE_SESSIONS_URI, so clearing it also removes nothing.
	 */
	public static final Uri SESSIONS_URI = Uri.parse(BASE + "sessions");
	public static final Uri THREADS_URI = Uri.parse(BASE + "threads");
	/** Paths with no table behind them: deleting through them removes nothing. */
	public static final Uri FAVORITES_URI = Uri.parse(BASE + "favorites");
	public static final Uri CUSTOMER_CONTACTS_URI = Uri.parse(BASE + "customer_contacts");
	public static final Uri CUSTOMER_GROUPS_URI = Uri.parse(BASE + "customer_groups");

	private ApiUris() {
	}
}
