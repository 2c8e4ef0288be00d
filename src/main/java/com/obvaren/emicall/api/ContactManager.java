/*
 * Gathers the string and int constants that the rest of the app shares to reach its content
 * provider and database. Each table gets a collection Uri, and most also get an id base Uri that
 * ends in a slash. Tables also get MIME type strings for a list of rows and, where one is defined,
 * for a single row. Column names for contacts, groups, customers and customer events follow, with
 * int codes that pick which set of contacts to load. The class holds no state and no methods, so
 * callers only read its fields.
 */
package com.obvaren.emicall.api;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Shared contract for the app's content provider: every Uri uses the authority
 * com.obvaren.emicall.db, and each path segment matches a DB_TABLE_ name below, so renaming a
 * table means changing both.
 */
public final class ContactManager {
	
	public static final Uri CONTACTS_URI = Uri.parse("content://com.obvaren.emicall.db/webcontacts");
	public static final Uri CONTACTS_ID_URI_BASE = Uri.parse("content://com.obvaren.emicall.db/webcontacts/");
	public static final Uri GROUPS_URI = Uri.parse("content://com.obvaren.emicall.db/webgroup");
	public static final Uri GROUPS_ID_URI_BASE = Uri.parse("content://com.obvaren.emicall.db/webgroup/");
	public static final Uri IMAGES_URI = Uri.parse("content://com.obvaren.emicall.db/webimage");
	public static final Uri IMAGES_ID_URI_BASE = Uri.parse("content://com.obvaren.emicall.db/webimage/");
	public static final Uri MEETINGS_URI = Uri.parse("content://com.obvaren.emicall.db/meetingtab");
	public static final Uri MEETINGS_ID_URI_BASE = Uri.parse("content://com.obvaren.emicall.db/meetingtab/");
	public static final Uri MEETING_NAMTSO_ACCOUNT_URI = Uri.parse("content://com.obvaren.emicall.db/meetingaccount");
	public static final Uri MEETING_NAMTSO_ACCOUNT_ID_URI_BASE = Uri.parse("content://com.obvaren.emicall.db/meetingaccount/");
	public static final Uri CONTACTGROUP_URI = Uri.parse("content://com.obvaren.emicall.db/contactgroup");
	public static final Uri CONTACTGROUP_ID_URI_BASE = Uri.parse("content://com.obvaren.emicall.db/contactgroup/");
	public static final Uri FILE_URI = Uri.parse("content://com.obvaren.emicall.db/files");
	public static final Uri FILE_ID_URI_BASE = Uri.parse("content://com.obvaren.emicall.db/files/");
	/**
	 * This path segment is mixed case and must match DB_TABLE_FILE_TRANSFER character for
	 * character, because Uri paths are compared case-sensitively. Unlike the tables above,
	 * File_Transfer, customers and customerevents have no id base Uri here.
	 */
	public static final Uri FILE_TRANSFER_URI = Uri.parse("content://com.obvaren.emicall.db/File_Transfer");
	public static final Uri CUSTOMER_URI = Uri.parse("content://com.obvaren.emicall.db/customers");
	public static final Uri CUSTOMER_EVENTS_URI = Uri.parse("content://com.obvaren.emicall.db/customerevents");

	
	/**
	 * UID and GID are the contact and group key column names. FIELD_ID reuses the standard Android
	 * _id column from BaseColumns, which cursor-backed adapters expect to find.
	 */
	public static final String CONTACTS_ID = "UID";
	public static final String GROUPS_ID = "GID";
	public static final String FIELD_ID = BaseColumns._ID;
	
	/**
	 * These are plain int codes from 0 to 4 that choose which contacts a query returns. Any new
	 * mode needs a number that none of these use.
	 */
	public static final int CONTACTS_TYPE_ALL = 0;
	public static final int CONTACTS_TYPE_ONLY_DEPARTMENT = 1;
	public static final int CONTACTS_TYPE_DEPARTMENT_HAS_MOBILE = 2; //有手机号的部门和成员
	public static final int CONTACTS_TYPE_ALL_NO_MOBILE = 3;
	public static final int CONTACTS_TYPE_ONLY_DEPARTMENT_NO_MOBILE = 4;
	
	/**
	 * The MIME types follow the Android convention: vnd.android.cursor.dir marks a set of rows and
	 * vnd.android.cursor.item marks one row. Customers and customer events define only the dir
	 * form.
	 */
	public static final String CONTACTS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.webcontacts";
    public static final String CONTACTS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.emicall.webcontacts";
    public static final String GROUPS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.webgroup";
    public static final String GROUPS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.emicall.webgroup";
    public static final String IMAGES_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.webimage";
    public static final String IMAGES_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.emicall.webimage";
    public static final String MEETINGS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.meetingtab";
    public static final String MEETINGS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.emicall.meetingtab";
    public static final String MEETING_NAMTSO_ACCOUNT_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.meetingaccount";
    public static final String MEETING_NAMTSO_ACCOUNT_ITEM_TYPE = "vnd.android.cursor.item/vnd.emicall.meetingaccount";
    public static final String CONTACTGROUP_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.contactgroup";
    public static final String CONTACTGROUP_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.emicall.contactgroup";
    public static final String FILES_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.file";
    public static final String FILES_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.emicall.file";
    public static final String FILETRANSFER_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.File_Transfer";
    public static final String FILETRANSFER_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.emicall.File_Transfer";
    public static final String CUSTOMERS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.customers";
    public static final String CUSTOMER_EVENTS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.customerevents";
    
    public static final String DB_TABLE_CONTACT = "webcontacts";
    public static final String DB_TABLE_GROUP = "webgroup";
    public static final String DB_TABLE_IMAGES = "webimage";
    public static final String DB_TABLE_MEETINGS = "meetingtab";
    public static final String DB_TABLE_MEETING_NAMTSO_ACCOUNT = "meetingaccount";
    public static final String DB_TABLE_CONTACTGROUP = "contactgroup";
    public static final String DB_FILES_TABLE_NAME = "files";
    public static final String DB_TABLE_FILE_TRANSFER = "File_Transfer";
    public static final String DB_TABLE_CUSTOMERS = "customers";
    public static final String DB_TABLE_CUSTOMER_EVENTS = "customerevents";
    
    /**
     * Java code refers to these constant names, while the database sees only the string values.
     * For example, FIELD_CUSTOMER_COMPANY reads and writes the cm_addr column.
     */
    public static final String FIELD_CUSTOMER_ID = "cid";
	public static final String FIELD_CUSTOMER_NAME = "cm_name"; // 名称
	public static final String FIELD_CUSTOMER_COMPANY = "cm_addr"; // 所在地址
	public static final String FIELD_CUSTOMER_MOBILE = "cm_mobile"; // 手机号码
	public static final String FIELD_CUSTOMER_DETAILS = "cm_detail"; // 介绍(备注)
	public static final String FIELD_CUSTOMER_IS_CONTAINS_SELF = "isContainsSelf";
	public static final String FIELD_CUSTOMER_UIDS = "uids";
	
	/**
	 * The event key column is named id, not the _id held in FIELD_ID, so code that needs _id
	 * cannot use this one.
	 */
	public static final String FIELD_CUSTOMER_EVENT_ID = "id";
	public static final String FIELD_CUSTOMER_EVENT = "event"; // 日程标志
	public static final String FIELD_CUSTOMER_EVENT_TITLE = "e_name"; // 标题
	public static final String FIELD_CUSTOMER_EVENT_CONTENT = "e_detail"; // 内容
	public static final String FIELD_CUSTOMER_EVENT_TYPE = "type"; // 事件类型
	public static final String FIELD_CUSTOMER_EVENT_TIME = "modify_time"; // 时间节点
	public static final String FIELD_CUSTOMER_EVENT_CLOCK = "e_clock"; // 闹钟
	public static final String FIELD_CUSTOMER_EVENT_ALERT_TIME = "e_alert_time"; // 提醒时点
	public static final String FIELD_CUSTOMER_EVENT_CALL_TAG = "call_tag"; // 拨打标志
	
	/**
	 * event_type and event_time are separate names from type and modify_time above. Swapping one
	 * pair for the other points a query at a different column.
	 */
	public static final String FIELD_CUSTOMER_GET_EVENT_TYPE = "event_type"; 
	public static final String FIELD_CUSTOMER_GET_EVENT_TIME= "event_time";
}
