/*
 * Serializable record with public fields for a cm_ entry: name, company, contact, address, mobile,
 * detail, type and status, plus call, event and image fields. imageFileName starts empty rather
 * than null.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

public class CRMItem implements Serializable {

	private static final long serialVersionUID = -8324792676627685403L;
	public int cid;
	public String cm_name;
	public String cm_company;
	public String cm_contact;
	public String cm_addr;
	/** Address text sent with a customer; not stored (the table keeps cm_addr). */
	public String address;
	public String incoming;
	public String dialing;
	public String cm_mobile;
	public String uids;
	public String event;
	public int event_type;
	public int call_state;
	public String event_time;
	public int eid;
	public int cm_type;
	public int pbxid;
	public boolean hasImage;
	public boolean isContainsSelf;
	public int cm_status;
	public String cm_detail;
	public String imageFileName = "";
	public int call_type;
}
