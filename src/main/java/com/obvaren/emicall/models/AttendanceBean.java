package com.obvaren.emicall.models;

/**
 * One row of the admin's attendance rule list: name, work start and end time, work days and
 * whether the rule is already in effect.
 */
public class AttendanceBean {

	/**
	 * Times and days are kept as the strings given; nothing here parses or checks them.
	 */
	private String attendanceName;
	private String startTime;
	private String endTime;
	private String attendanceDate;
	/**
	 * false until the rule takes effect. Whoever builds the row decides the value.
	 */
	private boolean effected;

	public String getAttendanceName() {
		return attendanceName;
	}

	public void setAttendanceName(String attendanceName) {
		this.attendanceName = attendanceName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAttendanceDate() {
		return attendanceDate;
	}

	public void setAttendanceDate(String attendanceDate) {
		this.attendanceDate = attendanceDate;
	}

	public boolean isEffected() {
		return effected;
	}

	public void setEffected(boolean effected) {
		this.effected = effected;
	}
}
