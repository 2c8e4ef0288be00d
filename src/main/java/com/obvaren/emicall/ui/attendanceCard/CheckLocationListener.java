/*
 * Receives location fixes for check-in and stores longitude and latitude as strings on the
 * activity. It builds a GeoPoint for the current position and starts a reverse-geocode search on
 * it. If that search reports -1, it asks for a new fix.
 */
package com.obvaren.emicall.ui.attendanceCard;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 签到需要获取当前位置
 * 
 */
final class CheckLocationListener implements BDLocationListener {

	final AttendanceCardCheckActivity activity;
	
	CheckLocationListener(AttendanceCardCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceiveLocation(BDLocation bdLocation) {
		// Fixes that arrive after the activity is destroyed, and null fixes, are dropped.
		if (activity.isDestroyed || bdLocation == null) {
			return;
		}

		// 纬度 bdLocation.getLatitude() 经度：bdLocation.getLongitude()
		double locData[] = { bdLocation.getLongitude(), bdLocation.getLatitude() };
		activity.longitude = String.valueOf(locData[0]);
		activity.latitude = String.valueOf(locData[1]);

		// GeoPoint is built from integer microdegrees with latitude first. For example, 39.9
		// becomes 39900000; the cast truncates any remaining fraction.
		activity.currentPoint = new GeoPoint((int) (locData[1] * 1E6), (int) (locData[0] * 1E6));

		if (activity.mapSearch != null) {
			// A -1 result triggers a fresh location request, which leads back to this method for
			// another try.
			if (activity.mapSearch.reverseGeocode(activity.currentPoint) == -1) {
				if (activity.locationClient != null) {
					activity.locationClient.requestLocation();
				}
			}
		}

	}

	@Override
	public final void onReceivePoi(BDLocation poiLocation) {
	}
}
