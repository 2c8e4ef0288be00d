/*
 * Plain holder for one attendance place, with every value kept as text. Its fixed serialVersionUID
 * lets a serialized copy read back while the fields stay compatible.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

/**
 * A place where attendance may be signed (Gson-mapped from the rule's "address" list): valid_range is in metres.
 */
public class AttendanceLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String location;
	/**
	 * Longitude as text. Gson maps fields by name, so renaming this field would stop the
	 * "longtitude" key from being filled.
	 */
	private String longtitude;
	private String latitude;
	/**
	 * Kept as text, not a number, so callers must parse it and handle null or non-numeric values
	 * themselves.
	 */
	private String valid_range;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public String getValid_range() {
		return valid_range;
	}

	public void setValid_range(String valid_range) {
		this.valid_range = valid_range;
	}
}
