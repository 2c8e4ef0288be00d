/*
 * Serializable record of one attendance entry. It holds the actual check-in and check-off times,
 * the scheduled start and off times, and flag strings for late, early, absent and auto entries.
 * Every field is a String with a plain getter and setter, so callers do any conversion of times or
 * flags. No serialVersionUID is declared, so the JVM derives one from the class shape, and field
 * changes can stop older serialized instances from reading back.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

public class AttendanceHistory  implements Serializable{
	private String id;
	private String checkin_work_start;
	private String checkin_work_off;
	private String is_late;
	private String is_early; 
	private String is_absent;
	private String is_auto;	
	private String normal_work_start;
	private String normal_work_off;	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCheckin_work_start() {
		return checkin_work_start;
	}
	public void setCheckin_work_start(String checkin_work_start) {
		this.checkin_work_start = checkin_work_start;
	}
	public String getCheckin_work_off() {
		return checkin_work_off;
	}
	public void setCheckin_work_off(String checkin_work_off) {
		this.checkin_work_off = checkin_work_off;
	}
	public String getIs_late() {
		return is_late;
	}
	public void setIs_late(String is_late) {
		this.is_late = is_late;
	}
	public String getIs_early() {
		return is_early;
	}
	public void setIs_early(String is_early) {
		this.is_early = is_early;
	}
	public String getIs_absent() {
		return is_absent;
	}
	public void setIs_absent(String is_absent) {
		this.is_absent = is_absent;
	}
	public String getIs_auto() {
		return is_auto;
	}
	public void setIs_auto(String is_auto) {
		this.is_auto = is_auto;
	}
	public String getNormal_work_start() {
		return normal_work_start;
	}
	public void setNormal_work_start(String normal_work_start) {
		this.normal_work_start = normal_work_start;
	}
	public String getNormal_work_off() {
		return normal_work_off;
	}
	public void setNormal_work_off(String normal_work_off) {
		this.normal_work_off = normal_work_off;
	}
	
}
