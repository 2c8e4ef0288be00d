/*
 * Receives location fixes, stores longitude and latitude on the check-in activity, and asks the
 * map search to reverse-geocode the point.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

final class CheckInLocationListener implements BDLocationListener{
	final OutsideCheckInActivity activity;

	CheckInLocationListener(OutsideCheckInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			activity.longitude = location.getLongitude();
			activity.latitude = location.getLatitude();

			// GeoPoint takes integer microdegrees, so each coordinate is multiplied by 1e6 and
			// truncated, e.g. latitude 31.2304567 becomes 31230456.
			activity.geoPoint = new GeoPoint((int) (activity.latitude * 1e6),
					(int) (activity.longitude * 1e6));
			// 反向地理编码请求失败时重新定位
			if (activity.mapSearch.reverseGeocode(activity.geoPoint) == -1) {
				activity.locationClient.requestLocation();
			} else {
				// Once a reverse-geocode request is accepted, the client is stopped so no more
				// fixes arrive.
				activity.locationClient.stop();
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation bdlocation) {

	}
}
