/*
 * Serializable holder for one meeting room, with every value kept as text. The mrid and xrid
 * fields are read and written through upper-case getMRID/setMRID and getXRID/setXRID.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

/**
 * A group chat / meeting room: one row of the meetingtab table (uid holds the member list).
 */
public class WebMeeting implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String mid;
	private String uid;
	private String mname;
	private String mtime;
	private String description;
	private String mrid;
	private String xrid;
	/**
	 * A count kept as text; callers must parse it.
	 */
	private String quantity;
	private String notify;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The accessor name differs from the field, so getter-based property tools see "MRID", while
	 * field-based mappers such as Gson use "mrid".
	 */
	public String getMRID() {
		return mrid;
	}

	public void setMRID(String mrid) {
		this.mrid = mrid;
	}

	public String getXRID() {
		return xrid;
	}

	public void setXRID(String xrid) {
		this.xrid = xrid;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}
}
