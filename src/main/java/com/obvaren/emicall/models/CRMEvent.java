/*
 * Serializable holder for one CRM event, with public fields for cid, eid and id numbers, a type,
 * title, detail and clock text, location and coordinates, a photo link, call details and JSON
 * data. The fixed serialVersionUID keeps stored instances readable after field-compatible changes.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

public class CRMEvent implements Serializable {
	private static final long serialVersionUID = -957412083826424919L;
	public int cid;
	public int type;
	public String e_title;
	public String e_detail;
	public String e_clock;
	public String e_name;
	public String desc;
	public int call_tag;
	public String location;
	public String longtitude;
	public String latitude;
	public String photo_link;
	public int call_state;
	public int call_type;
	public String incoming;
	public String dialing;
	public String dialing_member;
	public String json_data;
	public String modify_time;
	public int eid;
	public String incoming_member;
	public int id;
}
