/*
 * Holds one person's attendance statistics: a name, check-in and check-out states, and check-in
 * and check-out times as long values. The states are meant to be one of the STATE_ constants, but
 * the setters and the constructor accept any int without checking. The static getters only return
 * those constants.
 */
package com.obvaren.emicall.models;

public class AttendancePersonalStatisticBean {
	private String name;													//姓名
	private int checkInState;												//签到状态
	private int checkOutState;												//签退状态
	private long checkInTime;												//签到时间 
	private long checkOutTime;												//签退时间 
	/**
	 * The six state codes run from 0 to 5. A state left unset by the no-arg constructor reads as
	 * 0, which equals STATE_NORMAL.
	 */
	public  static final int STATE_NORMAL=0;								//正常
	public  static final int STATE_LATE=1;									//迟到 
	public  static final int STATE_EARLY=2;									//早退 
	public  static final int STATE_NOCHECKIN=3;								//漏签 
	public  static final int STATE_NOCHECKOUT=4;							//漏退 
	public  static final int STATE_REST=5;									//休息 

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCheckInState() {
		return checkInState;
	}
	public void setCheckInState(int checkInState) {
		this.checkInState = checkInState;
	}
	public int getCheckOutState() {
		return checkOutState;
	}
	public void setCheckOutState(int checkOutState) {
		this.checkOutState = checkOutState;
	}
	public long getCheckInTime() {
		return checkInTime;
	}
	public void setCheckInTime(long checkInTime) {
		this.checkInTime = checkInTime;
	}
	public long getCheckOutTime() {
		return checkOutTime;
	}
	public void setCheckOutTime(long checkOutTime) {
		this.checkOutTime = checkOutTime;
	}
	public static int getStateNormal() {
		return STATE_NORMAL;
	}
	public static int getStateLate() {
		return STATE_LATE;
	}
	public static int getStateEarly() {
		return STATE_EARLY;
	}
	public static int getStateNocheckin() {
		return STATE_NOCHECKIN;
	}
	public static int getStateNocheckout() {
		return STATE_NOCHECKOUT;
	}
	public static int getStateRest() {
		return STATE_REST;
	}
	
	/**
	 * Copies all five values as given, with no check on the states or times.
	 */
	public AttendancePersonalStatisticBean(String name, int checkInState,
			int checkOutState, long checkInTime, long checkOutTime) {
		super();
		this.name = name;
		this.checkInState = checkInState;
		this.checkOutState = checkOutState;
		this.checkInTime = checkInTime;
		this.checkOutTime = checkOutTime;
	}
	public AttendancePersonalStatisticBean() {
	}
	/**
	 * Lists every instance field in brackets, with the times shown as raw long values.
	 */
	@Override
	public String toString() {
		return "AttendancePersonalStatisticBean [name=" + name
				+ ", checkInState=" + checkInState + ", checkOutState="
				+ checkOutState + ", checkInTime=" + checkInTime
				+ ", checkOutTime=" + checkOutTime + "]";
	}
}
