/*
 * Describes a transferred-file record for a content provider: the content types and URIs identify
 * the files collection, single items in it and a "same" path, and the FIELD_ names are the table's
 * columns. An instance carries one record's values, and getContentValues maps them onto those
 * columns for an insert or update. The state field holds one of the FILE_STATE_ codes.
 */
package com.obvaren.emicall.models;

import android.content.ContentValues;
import android.net.Uri;

public class FileInfo {
	/**
	 * The dir type describes a set of rows and the item type a single row, following Android's
	 * cursor MIME convention that a provider returns from getType.
	 */
	public static final String FILES_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.emicall.file";
	public static final String FILES_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.emicall.file";
	public static final Uri FILE_URI = Uri.parse("content://com.obvaren.emicall.db/files");
	public static final Uri FILE_THREAD_URI = Uri.parse("content://com.obvaren.emicall.db/same");
	public static final Uri FILE_ID_URI_BASE  = Uri.parse("content://com.obvaren.emicall.db/files/");
	
	public static final String FILES_TABLE_NAME    = "files";
	public static final String FILES_THREAD_NAME   = "same";
	
	/**
	 * Transfer states stored as integers in the state column; the numbers act only as labels, so
	 * changing one after rows are saved would make those rows read as a different state.
	 */
	public final static int FILE_STATE_PENDING_RECEIVE = 0;
    public final static int FILE_STATE_SENDING = 1;
    public final static int FILE_STATE_FINISHED = 2;
    public final static int FILE_STATE_RECEIVING = 3;
    public final static int FILE_STATE_PENDING_SEND = 4;
    public final static int FILE_STATE_SEND_FAILED = 5; //转发失败
    public final static int FILE_STATE_RECEIVE_FAILED = 6;
    
    /**
     * FIELD_ID, IP and PORT are not written by getContentValues; every other FIELD_ name here gets
     * exactly one entry there.
     */
    public static final String FIELD_ID        	= "id";
    public static final String FIELD_TYPE        = "type";
    public static final String FIELD_NAME        = "name";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_PATH        = "path";
    public static final String FIELD_SIZE       	= "size";
    public static final String FIELD_PIECE    	= "piece";
    public static final String FIELD_PIECE_ORDER      				= "piece_order";
    public static final String FIELD_USERNAME       = "username";
    public static final String FIELD_PASSWORD       = "password";
    public static final String FIELD_SENDER         = "sender";
    public static final String FIELD_LINK        	= "link";
    public static final String FIELD_STATE          = "state";
    public static final String FIELD_CAN_SEND          = "can_send";
    public static final String IP          = "ip";
    public static final String PORT          = "port";
    
	/**
	 * Only state is an int; size, piece and piece_order are held as strings, and with the no-arg
	 * constructor every string field starts as null.
	 */
	private String type;
	private String name;
	private String display_name;
	private String path;
	private String size;
	private String piece;
	private String piece_order;
	private String username;
	private String password;
	private String sender;
	private String link;
	private int state;

	public FileInfo() {

	}

	/**
	 * Arguments follow the same order that getContentValues uses; since eleven of them are
	 * strings, a swapped pair compiles silently and ends up in the wrong columns.
	 */
	public FileInfo(String type, String name, String display_name,String path, String size, String piece, String piece_order,String username,String password,String sender, String link,int state) {
		super();
		this.type = type;
		this.name = name;
		this.display_name = display_name;
		this.path = path;
		this.size = size;
		this.piece = piece;
		this.piece_order = piece_order;
		this.username = username;
		this.password = password;
		this.sender = sender;
		this.link = link;
		this.state = state;
	}

	public String getPath() {
		return path;
	}

	public String getLink() {
		return link;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Creates a fresh ContentValues with twelve entries and no id column. Any field still null is
	 * put as a null value, which an insert stores as SQL NULL, while state is always written as an
	 * integer.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put(FIELD_TYPE, type);
		values.put(FIELD_NAME, name);
		values.put(FIELD_DISPLAY_NAME, display_name);
		values.put(FIELD_PATH, path);
		values.put(FIELD_SIZE, size);
		values.put(FIELD_PIECE, piece);
		values.put(FIELD_PIECE_ORDER, piece_order);
		values.put(FIELD_USERNAME, username);
		values.put(FIELD_PASSWORD, password);
		values.put(FIELD_SENDER, sender);
		values.put(FIELD_LINK, link);
		values.put(FIELD_STATE, state);
		return values;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPiece() {
		return piece;
	}

	public void setPiece(String piece) {
		this.piece = piece;
	}

	public String getPiece_order() {
		return piece_order;
	}

	public void setPiece_order(String piece_order) {
		this.piece_order = piece_order;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

}
