package com.obvaren.emicall.models;

/**
 * One membership of a contact in a group: a row of the contactgroup table.
 */
public class ContactGroup {

	public int n_uid;
	public int n_gid;
	public String n_esnhead = "";
	/** Order of the member inside the group. */
	public String oid = "";
	public String mid;
}
