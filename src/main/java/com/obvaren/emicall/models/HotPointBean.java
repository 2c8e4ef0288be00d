package com.obvaren.emicall.models;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A place near the user offered in the location picker: name, address, map point and whether it
 * is the selected one.
 */
public class HotPointBean {

	private String pointName;
	private String pointAddress;
	/**
	 * The position as a Baidu map GeoPoint; it stays null until set.
	 */
	private GeoPoint pointGeopoint;
	/**
	 * The bean keeps only its own flag, so the picker decides which single place is marked
	 * selected.
	 */
	private boolean selected;

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getPointAddress() {
		return pointAddress;
	}

	public void setPointAddress(String pointAddress) {
		this.pointAddress = pointAddress;
	}

	public GeoPoint getPointGeopoint() {
		return pointGeopoint;
	}

	public void setPointGeopoint(GeoPoint pointGeopoint) {
		this.pointGeopoint = pointGeopoint;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
