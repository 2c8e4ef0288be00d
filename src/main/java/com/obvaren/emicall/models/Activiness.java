/*
 * Keeps in-memory counters of user actions and persists them through a PreferenceStore. The
 * counters cover foreground switches, contact searches, detail views, list views, check-ins and
 * call-center uses. Callers load stored values with init, bump them with the increase methods, and
 * write them back with saveCount. resetAllCount zeroes memory only, so a later saveCount is needed
 * to clear the stored values. A separate upload timestamp lives only in the store as a string and
 * is created on its first read.
 */
package com.obvaren.emicall.models;

import android.content.Context;

import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Activiness {

	private PreferenceStore prefProviderWrapper;
	private Context mCtx;
	private int switch_front_count;
	private int contact_search_count;
	private int contact_detail_count;
	private int contact_list_count;
	private long activiness_count_time;
	private int checkin_count;
	private int callcenter_count;

	/**
	 * Counters start at zero, and stored values are loaded only when init is called, so a getter
	 * used before init returns 0.
	 */
	public Activiness(Context context) {
		switch_front_count = 0;
		contact_search_count = 0;
		contact_detail_count = 0;
		contact_list_count = 0;
		activiness_count_time = 0;
		checkin_count = 0;
		callcenter_count = 0;

		prefProviderWrapper = new PreferenceStore(context);
	}

	/**
	 * Missing keys default to 0. The check-in and call-center keys ("check_in_count",
	 * "call_center_count") differ from the field names and must stay equal to the keys in
	 * saveCount.
	 */
	public void init() {
		if (prefProviderWrapper != null) {
			switch_front_count = prefProviderWrapper.getInt(
					"switch_front_count", 0);
			contact_search_count = prefProviderWrapper.getInt(
					"contact_search_count", 0);
			contact_detail_count = prefProviderWrapper.getInt(
					"contact_detail_count", 0);
			contact_list_count = prefProviderWrapper.getInt(
					"contact_list_count", 0);
			checkin_count = prefProviderWrapper.getInt("check_in_count",
					0);
			callcenter_count = prefProviderWrapper.getInt(
					"call_center_count", 0);
		}

	}

	public void saveCount() {
		if (prefProviderWrapper != null) {
			prefProviderWrapper.put("switch_front_count",
					switch_front_count);
			prefProviderWrapper.put("contact_search_count",
					contact_search_count);
			prefProviderWrapper.put("contact_detail_count",
					contact_detail_count);
			prefProviderWrapper.put("contact_list_count",
					contact_list_count);
			prefProviderWrapper.put("check_in_count", checkin_count);
			prefProviderWrapper.put("call_center_count",
					callcenter_count);
		}
	}

	/**
	 * Clears only the in-memory counters. The stored values and the upload time stay as they are
	 * until saveCount or saveUploadTime runs.
	 */
	public void resetAllCount() {

		switch_front_count = 0;
		contact_search_count = 0;
		contact_detail_count = 0;
		contact_list_count = 0;
		checkin_count = 0;
		callcenter_count = 0;

	}

	public void saveUploadTime() {
		// Stores the current epoch milliseconds as a decimal string, which getUploadTime reads
		// back with Long.parseLong.
		prefProviderWrapper.put("activiness_count_time",System.currentTimeMillis()+"");
	}

	public long getUploadTime() {
		// "0" means no time is stored yet: the first read saves now and returns the current clock,
		// so the result is never 0. A stored string that is not a number makes parseLong throw
		// NumberFormatException.
		String activiness_count_time = prefProviderWrapper.getString("activiness_count_time","0");
		if (activiness_count_time.equals("0")) {
			saveUploadTime();
			return System.currentTimeMillis();
		} else {
			return Long.parseLong(activiness_count_time);
		}
	}

	public String getDate() {
		// Formats today's date as yyyy-MM-dd in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(System.currentTimeMillis()));
	}

	public void setForegroundCount(int count) {
		switch_front_count = count;
	}

	public void setSearchCount(int count) {
		contact_search_count = count;
	}

	public void setDetailCount(int count) {
		contact_detail_count = count;
	}

	public void setListCount(int count) {
		contact_list_count = count;
	}

	public int getForegroundCount() {
		return switch_front_count;
	}

	public int getSearchCount() {
		return contact_search_count;
	}

	public int getDetailCount() {
		return contact_detail_count;
	}

	public int getListCount() {
		return contact_list_count;
	}
	public int getCheckInCount() {
		return checkin_count;
	}

	public int getCallCenterCount() {
		return callcenter_count;
	}

	public void increaseForeground() {
		++switch_front_count;
	}

	/**
	 * Floors the foreground count at zero, so repeated decreases never make it negative.
	 */
	public void decreaseForeground() {
		if (switch_front_count > 0) {
			--switch_front_count;
		}
	}

	public void increaseSearch() {
		++contact_search_count;
	}

	public void increaseDetail() {
		++contact_detail_count;
	}

	/**
	 * Bumps contact_list_count, the value returned by getListCount and saved under
	 * "contact_list_count".
	 */
	public void increaseCFragment() {
		++contact_list_count;
	}
	public void increaseCheckIn() {
		++checkin_count;
	}
	public void increaseCallCenter() {
		++callcenter_count;
	}

	public void printActiviness() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curDate = format.format(new Date(System.currentTimeMillis()));
		// When no upload time is stored yet, getUploadTime saves the current time, so logging can
		// write to the preference store.
		String uploadDate = format.format(new Date(getUploadTime()));
		Logger.info("Activiness", "curDate " + curDate + " uploadDate "
				+ uploadDate + " switch_front_count " + switch_front_count
				+ " contact_search_count " + contact_search_count
				+ " contact_detail_count " + contact_detail_count
				+ " contact_list_count " + contact_list_count
				+" checkin_count "+checkin_count+" callcenter_count "+callcenter_count);
	}
}
