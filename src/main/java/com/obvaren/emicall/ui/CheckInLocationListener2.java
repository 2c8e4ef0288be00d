/*
 * Receives location fixes from the Baidu location client and stores them on CheckInActivity. It
 * asks for the record type unless an upload is running, then starts a reverse geocode of the
 * point.
 */
package com.obvaren.emicall.ui;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obvaren.emicall.utils.Logger;

/**
 * 
 * 百度定位回调
 */
final class CheckInLocationListener2 implements BDLocationListener {
    final CheckInActivity activity;
	CheckInLocationListener2(CheckInActivity checkInActivity) {
		activity = checkInActivity;
	}

	@Override
	public final void onReceiveLocation(BDLocation arg0) {
	    // A null fix is ignored and the client keeps running.
	    if (arg0 != null) {
	        activity.longitude = arg0.getLongitude();
	        activity.latitude = arg0.getLatitude();
	        Logger.info("CheckInActivity", "onReceiveLocation(): mLongtitude:" + activity.longitude + ", mLatitude:" + activity.latitude);   
	        if (!activity.uploading) {
	            activity.queryRecordType(activity.longitude, activity.latitude);
	        }
	        // GeoPoint takes integer microdegrees, latitude first, so 31.25 becomes 31250000; the
	        // cast truncates any digits beyond six decimals toward zero.
	        activity.geoPoint = new GeoPoint((int)(arg0.getLatitude() * 1E6), (int)(arg0.getLongitude() * 1E6));
	        // A -1 from reverseGeocode triggers another location request, and any other result
	        // stops the client.
	        if (activity.searchEngine.reverseGeocode(activity.geoPoint) == -1) {
	            Logger.info("CheckInActivity", "onReceiveLocation(): locationClient.requestLocation()");
	            activity.locationClient.requestLocation();
	        } else {
	            activity.locationClient.stop();
	        }
	    }
	}

	@Override
	public final void onReceivePoi(BDLocation arg0) {
	}
}
