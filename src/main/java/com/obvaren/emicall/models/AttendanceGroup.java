/*
 * Serializable data holder for an attendance group. It carries the group's ids, leader, work plan,
 * check-in locations and MAC address entries, plus lists of location and Wi-Fi ids to delete.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;
import java.util.List;

public class AttendanceGroup implements Serializable{
	private static final long serialVersionUID = 1L;

	public String agid;
	public String uid;
	public String leader_uid;
	public String agName;
	public String plan_id;
	public String generate_time;
	public String create_time;
	public AttendanceWorkPlan work_plan;
	public List<AttendanceLocation> location;
	public List<AttendanceAddr> mac_addr;
	public List<Id> del_location_id;
	public List<Id> del_wifi_id;
	
}
