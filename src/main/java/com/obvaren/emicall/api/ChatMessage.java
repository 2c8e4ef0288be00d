package com.obvaren.emicall.api;

import android.content.ContentValues;
import android.net.Uri;

/**
 * One chat message (a row of the messages table) and the Uris of the message tables in the app's
 * provider. "SELF" stands for this account as sender or receiver; the conversation a message
 * belongs to is its other party (the provider's message_ordering column).
 */
public class ChatMessage {

	private static final String BASE = "content://com.obvaren.emicall.db/";

	public static final Uri CONTENT_URI = Uri.parse(BASE + "messages");
	/**
	 * Every name down to searchUri is the one messages Uri, so changing CONTENT_URI moves them
	 * all.
	 */
	public static final Uri MESSAGES_URI = CONTENT_URI;
	public static final Uri MESSAGE_URI = CONTENT_URI;
	public static final Uri MESSAGE_TABLE_URI = CONTENT_URI;
	public static final Uri ALL_MESSAGES_URI = CONTENT_URI;
	public static final Uri CONTENT_URI_BBS = CONTENT_URI;
	public static final Uri MESSAGE_SEARCH_URI = CONTENT_URI;
	public static final Uri contentUri = CONTENT_URI;
	public static final Uri deleteUri = CONTENT_URI;
	public static final Uri searchUri = CONTENT_URI;
	/** Also "/<party>": the messages exchanged with that party. */
	public static final Uri MESSAGE_VIEW_URI = CONTENT_URI;
	/** Without a further segment: one row per conversation; with "/<party>": that conversation. */
	public static final Uri CONVERSATION_URI = Uri.parse(BASE + "thread");
	public static final Uri NOTICE_CONVERSATION_URI = CONVERSATION_URI;
	public static final Uri HISTORY_CONVERSATION_URI = CONVERSATION_URI;
	public static final Uri messageUri = CONVERSATION_URI;
	/** Message drafts, keyed by messages_group_id. */
	public static final Uri DRAFT_URI = Uri.parse(BASE + "messages_draft");
	public static final Uri ALL_GROUP_URI = DRAFT_URI;
	public static final Uri GROUP_MESSAGE_URI = DRAFT_URI;
	public static final Uri EXCEL_URI = Uri.parse(BASE + "message_excel");
	/** Group receipts sent (gid, receiver, body...). */
	public static final Uri CONTENT_URI_GROUP = Uri.parse(BASE + "Receipts");
	/** Who has acknowledged which message (resource_id, member). */
	public static final Uri RECEIPT_URI = Uri.parse(BASE + "ReceiptsStatistics");
	public static final Uri receiptStateUri = RECEIPT_URI;
	public static final Uri SERVERS_URI = Uri.parse(BASE + "server_list");
	public static final Uri SERVER_URI = SERVERS_URI;
	/** Computed from the messages table, or without a table: deleting through them removes nothing. */
	public static final Uri THREADS_URI = Uri.parse(BASE + "threads");
	public static final Uri ATTACHMENTS_URI = Uri.parse(BASE + "attachments");
	public static final Uri GROUP_MEMBERS_URI = Uri.parse(BASE + "group_members");
	public static final Uri NOTIFICATIONS_URI = Uri.parse(BASE + "notifications");

	/** Guards building and storing a message. */
	public static final Object LOCK = new Object();
	/**
	 * This is the sender or receiver value that stands for this account; getGroupId compares
	 * against it to find the other party.
	 */
	public static final String SELF_SENDER = "SELF";
	public static final Object selfMarker = SELF_SENDER;
	/**
	 * These are sender names kept as they stand. WF_SENDER and EMICLOUD_SENDER are the same string
	 * as FILE_NOTIFY_TITLE.
	 */
	public static final String DEFAULT_SENDER = "会议通知";
	public static final String FILE_NOTIFY_TITLE = "文件柜";
	public static final String WF_SENDER = FILE_NOTIFY_TITLE;
	public static final String EMICLOUD_SENDER = FILE_NOTIFY_TITLE;
	public static final String FEEDBACK_NAME = "feedback";
	/** "sip:feedback@<server>", set once the server is known. */
	public static String feedbackAddress;
	public static String feedbackSipUri;

	private final String from;
	private final String to;
	private final String contact;
	private final String body;
	private final String mimeType;
	private final long date;
	private int type;
	private final String fullFrom;
	private final String extra;
	private String displayName;
	private Integer status;
	private boolean read;
	private String progress;
	private String resourceId;
	private String lastResourceId;
	private String messageType;
	private String messageValue;
	private String duration;
	private String excelTableId;
	private String excelName;
	private String needReceipt;
	private String groupMember;
	private String groupName;

	private String fileName;
	private String groupId;
	private String userName;
	private String ndcode;
	private String notifyText;
	private String label;
	private boolean self;
	private boolean groupChat;
	private boolean groupExit;

	/**
	 * Only type, displayName and the setter-backed fields can change after construction; the rest
	 * are final.
	 */
	public ChatMessage(String from, String to, String contact, String body, String mimeType, long date, int type,
			String fullFrom, String extra, String displayName) {
		this.from = from;
		this.to = to;
		this.contact = contact;
		this.body = body;
		this.mimeType = mimeType;
		this.date = date;
		this.type = type;
		this.fullFrom = fullFrom;
		this.extra = extra;
		this.displayName = displayName;
	}

	/**
	 * Only the fields below reach the row. fileName, groupId, userName, ndcode, notifyText, label
	 * and the self/group flags live in memory only.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("sender", from);
		values.put("receiver", to);
		values.put("contact", contact);
		values.put("body", body);
		values.put("mime_type", mimeType);
		values.put("date", date);
		values.put("type", type);
		// Status is left out until a setter gives one, so these values never carry a status column
		// by default.
		if (status != null) {
			values.put("status", status);
		}
		// Read is always written, so a message never marked read is stored as unread.
		values.put("read", read);
		values.put("full_sender", fullFrom);
		values.put("extra", extra);
		values.put("progress", progress);
		// The display name is stored in the pinyin column.
		values.put("pinyin", displayName);
		values.put("resource_id", resourceId);
		values.put("last_resource_id", lastResourceId);
		values.put("message_type", messageType);
		values.put("message_value", messageValue);
		values.put("duration", duration);
		values.put("excel_table_id", excelTableId);
		values.put("excel_table_name", excelName);
		values.put("need_receipt", needReceipt);
		values.put("groupMember", groupMember);
		values.put("group_name", groupName);
		return values;
	}

	public String getFrom() {
		return from;
	}

	public String getSender() {
		return from;
	}

	public String getBody() {
		return body;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getProgress() {
		return progress;
	}

	public boolean isRead() {
		return read;
	}

	public String getFileName() {
		return fileName;
	}

	/** The local file of a file or voice message: its body. */
	public String getFilePath() {
		return body;
	}

	public String getUserName() {
		return userName;
	}

	/** Whether this account sent the message. */
	public boolean isMainAccount() {
		return self;
	}

	/** The conversation to notify about: the group, else the other party. */
	public String getGroupId() {
		if (groupId != null) {
			return groupId;
		}
		// For an outgoing message the party is the receiver: from "SELF", to "1001" gives "1001".
		return SELF_SENDER.equals(from) ? to : from;
	}

	/** What a notification shows: the text set for it, else the body. */
	public String getText() {
		return notifyText != null ? notifyText : body;
	}

	/** A one-line summary: the file name of a file message, else the body. */
	public String getSummary() {
		return fileName != null ? fileName : body;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * setResourceId, setRid, setRemoteId and setKey all write the same field, so the last call
	 * wins.
	 */
	public void setRid(String rid) {
		this.resourceId = rid;
	}

	public void setRemoteId(String rid) {
		this.resourceId = rid;
	}

	/** A receipt's key is the resource id it acknowledges. */
	public void setKey(String key) {
		this.resourceId = key;
	}

	public void setLastResourceId(String lastResourceId) {
		this.lastResourceId = lastResourceId;
	}

	public void setLastRid(String lastRid) {
		this.lastResourceId = lastRid;
	}

	/**
	 * This writes lastResourceId, the same field as setLastResourceId and setLastRid.
	 */
	public void setLocalId(String lastRid) {
		this.lastResourceId = lastRid;
	}

	public void setMsgType(String messageType) {
		this.messageType = messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setMsgValue(String messageValue) {
		this.messageValue = messageValue;
	}

	public void setMessageValue(String messageValue) {
		this.messageValue = messageValue;
	}

	/** The call state of a call entry, kept where the entry keeps its message value. */
	public void setCallState(String state) {
		this.messageValue = state;
	}

	public void setType(String type) {
		// A null or non-numeric string throws NumberFormatException.
		this.type = Integer.parseInt(type);
	}

	public void setState(String state) {
		// setState and setSendStatus share the status field; a null or non-numeric string throws
		// NumberFormatException.
		this.status = Integer.valueOf(state);
	}

	public void setSendStatus(String state) {
		this.status = Integer.valueOf(state);
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setExcelTableId(String excelTableId) {
		this.excelTableId = excelTableId;
	}

	public void setExcelName(String excelName) {
		this.excelName = excelName;
	}

	public void setNeedReceipt(String needReceipt) {
		this.needReceipt = needReceipt;
	}

	public void setAck(boolean ack) {
		// This stores "1" or "0" in the same field setNeedReceipt sets directly.
		this.needReceipt = ack ? "1" : "0";
	}

	public void setGroupUid(String members) {
		this.groupMember = members;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/** The group name line of a call entry. */
	public void setReadFlag(String groupName) {
		this.groupName = groupName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setNdcode(String ndcode) {
		this.ndcode = ndcode;
	}

	public void setNotifyText(String notifyText) {
		this.notifyText = notifyText;
	}

	public void setNotifyContent(Object content) {
		// A null content stays null instead of becoming the text "null".
		this.notifyText = content == null ? null : String.valueOf(content);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setIsSelf(boolean self) {
		this.self = self;
	}

	public void setFromSelf(boolean self) {
		this.self = self;
	}

	public void setGroupChat(boolean groupChat) {
		this.groupChat = groupChat;
	}

	public void setGroupExit(boolean groupExit) {
		this.groupExit = groupExit;
	}
}
