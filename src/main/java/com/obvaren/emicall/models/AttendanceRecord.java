/*
 * Plain bean for one attendance record. It holds a user id, time, type, location text,
 * coordinates, status, info, photo link, distance, cid and cm_name. Every value is a String passed
 * through unchanged, so callers parse coordinates or distance. Unlike several other attendance
 * models here, it does not implement Serializable.
 */
package com.obvaren.emicall.models;

public class AttendanceRecord {
	private String UID;
	private String s_time;
	private String s_type;
	private String s_location;
	/**
	 * The longtitude spelling is part of the getter and setter names, so code calling
	 * getLongtitude or setLongtitude must keep it.
	 */
	private String longtitude;
	private String latitude;
	private String s_status;
	private String info;
	private String photo_link;
	private String distance;
	private String cid;
	private String cm_name;
	public String getCm_name() {
		return cm_name;
	}
	public void setCm_name(String cm_name) {
		this.cm_name = cm_name;
	}
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public String getS_time() {
		return s_time;
	}
	public void setS_time(String s_time) {
		this.s_time = s_time;
	}
	public String getS_type() {
		return s_type;
	}
	public void setS_type(String s_type) {
		this.s_type = s_type;
	}
	public String getS_location() {
		return s_location;
	}
	public void setS_location(String s_location) {
		this.s_location = s_location;
	}
	public String getLongtitude() {
		return longtitude;
	}
	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getS_status() {
		return s_status;
	}
	public void setS_status(String s_status) {
		this.s_status = s_status;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getPhoto_link() {
		return photo_link;
	}
	public void setPhoto_link(String photo_link) {
		this.photo_link = photo_link;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	
}
