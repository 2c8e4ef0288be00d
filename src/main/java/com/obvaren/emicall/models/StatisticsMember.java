/*
 * Serializable attendance row for one person: name, account, check-in and check-out states and
 * times, and a timestamp. Static constants hold the table and column names and a content Uri for
 * storage, plus the status codes "0" to "6", which are strings like on_state and off_state. The
 * getters and setters read and write the same public fields, so both ways of access see the same
 * values.
 */
package com.obvaren.emicall.models;

import android.net.Uri;

import java.io.Serializable;

public class StatisticsMember implements Serializable {

	private static final long serialVersionUID = 1L;
	// 排班表
	public static final String TABLE_STATISTICS_MEMBER = "StatisticsMember";
	public static final String STATISTICS_ID = "statistics_id";
	public static final String UID = "uid";
	public static final String TIMESTAMP = "timestamp";
	public static final String NAME = "name";
	public static final String ON_TIME = "on_time";
	public static final String OFF_TIME = "off_time";
	public static final String ON_STATE = "on_state";
	public static final String OFF_STATE = "off_state";

	// 正常
	public static final String NORMAL = "0";
	// 晚到
	public static final String LATE = "1";
	// 早到
	public static final String EARLY = "2";
	// 未签到
	public static final String NO_IN = "3";
	// 未签退
	public static final String NO_OUT = "4";
	// 休息
	public static final String REST = "5";
	// 上班
	public static final String WORK = "6";

	// 姓名
	public String name;
	// 账号
	public String uid;
	// 签到状态
	public String on_state;
	// 签到时间
	public String on_time;
	// 签退状态
	public String off_state;
	// 签退时间
	public String off_time;
	// 时间戳
	public long timestamp;

	/**
	 * Parsed once when the class loads; the last path segment equals TABLE_STATISTICS_MEMBER.
	 */
	public static final Uri STATISTICS_MEMBER_URI = Uri
			.parse("content://com.obvaren.emicall.db/StatisticsMember");

	/**
	 * Static, so the table name can be read without an instance.
	 */
	public static String getTableStatisticsMember() {
		return TABLE_STATISTICS_MEMBER;
	}

	public StatisticsMember() {

	}

	/**
	 * uid comes last in the argument list, and timestamp is not a parameter, so it stays 0 until
	 * setTimestamp is called.
	 */
	public StatisticsMember(String name, String on_state, String on_time,
			String off_state, String off_time, String uid) {
		super();
		this.name = name;
		this.on_state = on_state;
		this.on_time = on_time;
		this.off_state = off_state;
		this.off_time = off_time;
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOn_state() {
		return on_state;
	}

	public void setOn_state(String on_state) {
		this.on_state = on_state;
	}

	public String getOn_time() {
		return on_time;
	}

	public void setOn_time(String on_time) {
		this.on_time = on_time;
	}

	public String getOff_state() {
		return off_state;
	}

	public void setOff_state(String off_state) {
		this.off_state = off_state;
	}

	public String getOff_time() {
		return off_time;
	}

	public void setOff_time(String off_time) {
		this.off_time = off_time;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Unset string fields print as "null", and timestamp prints as its raw long value.
	 */
	@Override
	public String toString() {
		return "StatisticsMember [name=" + name + ", on_state=" + on_state
				+ ", on_time=" + on_time + ", off_state=" + off_state
				+ ", off_time=" + off_time + ", uid=" + uid + ", timestamp="
				+ timestamp + "]";
	}

}
