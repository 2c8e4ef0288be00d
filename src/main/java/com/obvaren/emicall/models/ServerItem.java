/*
 * Moves a server entry between a server_list row and the database in both directions. get reads
 * one cursor row and convert builds ContentValues, and both use the same ten column names, so an
 * item written with convert reads back unchanged with get. Ports and flags stay text throughout.
 */
package com.obvaren.emicall.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One entry of the server list (getMtServerList reply, Gson-mapped) and one row of the server_list
 * table: the province's client domain, its ports and what that server offers.
 */
public class ServerItem {

	private String name;
	private String province;
	private String pinyin;
	private String s_client_domain;
	private String http_port;
	private String https_port;
	private String muti_call;
	private String emic_mall;
	private String message;
	private String status;

	/**
	 * Reads the row the cursor is on and never moves the cursor, so the caller must position it
	 * first. getColumnIndex returns -1 for a missing column, so any query feeding this must select
	 * all ten columns.
	 */
	public static ServerItem get(Cursor cursor) {
		ServerItem item = new ServerItem();
		item.name = cursor.getString(cursor.getColumnIndex("name"));
		item.province = cursor.getString(cursor.getColumnIndex("province"));
		item.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
		item.s_client_domain = cursor.getString(cursor.getColumnIndex("s_client_domain"));
		item.http_port = cursor.getString(cursor.getColumnIndex("http_port"));
		item.https_port = cursor.getString(cursor.getColumnIndex("https_port"));
		item.muti_call = cursor.getString(cursor.getColumnIndex("muti_call"));
		item.emic_mall = cursor.getString(cursor.getColumnIndex("emic_mall"));
		item.message = cursor.getString(cursor.getColumnIndex("message"));
		item.status = cursor.getString(cursor.getColumnIndex("status"));
		return item;
	}

	/**
	 * A null field is put as null, which writes SQL NULL on insert or update rather than skipping
	 * the column.
	 */
	public ContentValues convert() {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("province", province);
		values.put("pinyin", pinyin);
		values.put("s_client_domain", s_client_domain);
		values.put("http_port", http_port);
		values.put("https_port", https_port);
		values.put("muti_call", muti_call);
		values.put("emic_mall", emic_mall);
		values.put("message", message);
		values.put("status", status);
		return values;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getS_client_domain() {
		return s_client_domain;
	}

	public String getMuti_call() {
		return muti_call;
	}

	public String getEmic_mall() {
		return emic_mall;
	}

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}
}
