/*
 * Holds a sign result: a status string, a time string and an int type.
 */
package com.obvaren.emicall.models;

public class AttendanceSign{
	public String sign_status;
	public String time;
	public int type;
}
