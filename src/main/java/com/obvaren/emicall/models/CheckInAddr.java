/*
 * Serializable check-in address with an id, eid, location text, map location, coordinates, valid
 * range, type, status and creation time, all Strings. Each field starts as a single space, so a
 * value not set by the chosen constructor or a setter is not null. It builds two JSON bodies: one
 * for adding an address without an id, and one for modifying, which includes the id. Both catch
 * JSONException and still return the object built so far.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInAddr implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * A field skipped by the constructor stays " " rather than null or empty. For example, mId
	 * with the five-argument constructor stays " ", and the JSON methods send that space.
	 */
	private String mId = " ";
	private String mEid = " ";
	private String mLocation = " ";
	private String mMapLocation = " ";
	private String mLongtitude = " ";
	private String mLatitude = " ";
	private String mValidRange = " ";
	private String mType = " ";
	private String mStatus = " ";
	private String mCreateTime = " ";
	
	public CheckInAddr(){};

	/**
	 * Leaves id, eid, type, status and creation time at their space defaults. The six-argument
	 * form below sets the id as well.
	 */
	public CheckInAddr(String i_location, String i_maplocation, String i_longtitude, String i_latitude, String i_validrange){
		this.mLocation = i_location;
		this.mMapLocation = i_maplocation;
		this.mLongtitude = i_longtitude;
		this.mLatitude = i_latitude;
		this.mValidRange = i_validrange;
	}
	
	public CheckInAddr(String i_id, String i_location, String i_maplocation, String i_longtitude, String i_latitude, String i_validrange){
		this.mId = i_id;		
		this.mLocation = i_location;
		this.mMapLocation = i_maplocation;
		this.mLongtitude = i_longtitude;
		this.mLatitude = i_latitude;
		this.mValidRange = i_validrange;
	}
			
	/**
	 * Sets all ten fields. Passing null stores null and replaces the space default.
	 */
	public CheckInAddr(String i_id, String i_eid, String i_location, String i_maplocation, String i_longtitude, String i_latitude, String i_validrange, 
					   String i_type, String i_status, String i_createtime){
		this.mId = i_id;
		this.mEid = i_eid;
		this.mLocation = i_location;
		this.mMapLocation = i_maplocation;
		this.mLongtitude = i_longtitude;
		this.mLatitude = i_latitude;
		this.mValidRange = i_validrange;
		this.mType = i_type;
		this.mStatus = i_status;
		this.mCreateTime = i_createtime;
	}
	
	
	
	public String getID(){
		return this.mId;
	}

	public void setID(String i_ID){
		this.mId = i_ID;;
	}	

	public String getEid() {
		return mEid;
	}

	public void setEid(String i_Eid) {
		this.mEid = i_Eid;
	}	
	
	public String getType() {
		return mType;
	}

	public void setType(String i_type) {
		this.mType = i_type;
	}
	
	public String getMapLocation(){
		return mMapLocation;
	}
	
	public void setMapLocation(String i_maplocation){
		this.mMapLocation = i_maplocation;
	}
	
	public String getLocation() {
		return mLocation;
	}
	
	public void setLocation(String i_location) {
		this.mLocation = i_location;
	}
	
	public String getLongtitude() {
		return mLongtitude;
	}
	
	public void setLongtitude(String i_longtitude) {
		this.mLongtitude = i_longtitude;
	}
	
	public String getLatitude() {
		return mLatitude;
	}

	public void setLatitude(String i_latitude) {
		this.mLatitude = i_latitude;
	}
	
	public String getStatus(){
		return this.mStatus;
	}
	
	public void setStatus(String i_status){
		this.mStatus = i_status;
	}
	
	public String getValidRange() {
		return mValidRange;
	}

	public void setValidRange(String i_validrange) {
		this.mValidRange = i_validrange;
	}
	
	public String getCreateTime(){
		return mCreateTime;
	}
	
	public void setCreateTime(String i_time){
		this.mCreateTime = i_time;
	}

	
	/**
	 * Sends only location, map_location, longtitude, latitude and valid_range; eid, type, status
	 * and creation time go into neither JSON body. A null field leaves its key out, since
	 * org.json's put with a null value removes the mapping.
	 */
	public JSONObject addJSONObject(){

		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("location", mLocation);
			jsonData.put("map_location", mMapLocation);
			jsonData.put("longtitude", mLongtitude);	
			jsonData.put("latitude", mLatitude);
			jsonData.put("valid_range", mValidRange);			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return jsonData;
	}

	/**
	 * Uses the same keys as addJSONObject plus "id" from mId. The id must be set by the
	 * constructor or setID before a modify request is built; otherwise the default space is sent.
	 */
	public JSONObject modifyJSONObject() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("id", mId);
			jsonData.put("location", mLocation);
			jsonData.put("map_location", mMapLocation);
			jsonData.put("longtitude", mLongtitude);	
			jsonData.put("latitude", mLatitude);
			jsonData.put("valid_range", mValidRange);	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return jsonData;
	}
}
