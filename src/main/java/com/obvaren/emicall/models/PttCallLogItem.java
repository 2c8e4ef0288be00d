/*
 * One meeting entry of the call log, filled entirely through the constructor. Only the call
 * duration and the record flag can change afterwards, through their setters. Every other value
 * stays as given.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

/**
 * A phone meeting / multi-user talk / video meeting entry of the call log (one calllogs row whose
 * number names a ptt, instant, teleconf, cloudconf or videoconf room).
 */
public class PttCallLogItem implements Serializable {

	/**
	 * Fixed, so a serialized item still reads back after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	/** The room number (calllogs.number). */
	private String name;
	private String phoneNumber;
	/** The participants' numbers (comma separated) as stored, before any display formatting. */
	private String webName;
	private String callDuration;
	/**
	 * A numeric time, kept separate from starttime, which is text.
	 */
	private long callTime;
	private boolean stillOn;
	private String title;
	private String starttime;
	private String room;
	private String cancel;
	private String code;
	private String switchNum;
	private boolean record;

	/**
	 * Fourteen positional arguments, with many Strings in a row, so a caller that swaps two of
	 * them still compiles. The order must match the parameters exactly.
	 */
	public PttCallLogItem(long id, String name, String phoneNumber, String webName, String callDuration,
			long callTime, boolean stillOn, String title, String starttime, String room, String cancel, String code,
			String switchNum, boolean record) {
		this.id = id;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.webName = webName;
		this.callDuration = callDuration;
		this.callTime = callTime;
		this.stillOn = stillOn;
		this.title = title;
		this.starttime = starttime;
		this.room = room;
		this.cancel = cancel;
		this.code = code;
		this.switchNum = switchNum;
		this.record = record;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getWebName() {
		return webName;
	}

	public String getCallDuration() {
		return callDuration;
	}

	/**
	 * The duration is text in whatever form the caller formats it; nothing here parses it.
	 */
	public void setCallDuration(String callDuration) {
		this.callDuration = callDuration;
	}

	public long getCallTime() {
		return callTime;
	}

	public boolean isStillOn() {
		return stillOn;
	}

	public String getTitle() {
		return title;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getRoom() {
		return room;
	}

	public String getCancel() {
		return cancel;
	}

	public String getCode() {
		return code;
	}

	public String getSwitchNum() {
		return switchNum;
	}

	public boolean isRecord() {
		return record;
	}

	/**
	 * The setter is named setIsRecord, not setRecord, so tools that pair isRecord with a setRecord
	 * setter will not find it.
	 */
	public void setIsRecord(boolean record) {
		this.record = record;
	}
}
