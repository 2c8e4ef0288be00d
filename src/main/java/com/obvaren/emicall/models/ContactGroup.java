package com.obvaren.emicall.models;

/**
 * One membership of a contact in a group: a row of the contactgroup table.
 */
public class ContactGroup {

	/**
	 * These are numeric ids; uid and gid below keep the ids as text.
	 */
	public int n_uid;
	public int n_gid;
	/**
	 * This defaults to empty rather than null, as oid does.
	 */
	public String n_esnhead = "";
	/** Order of the member inside the group. */
	public String oid = "";
	public String mid;
	/** The ids as text, as the older JSON parser reads them. */
	public String uid;
	public String gid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
