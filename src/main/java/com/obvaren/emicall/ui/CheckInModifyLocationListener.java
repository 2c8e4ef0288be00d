/*
 * Receives location fixes for the modify screen and copies each one into the editable coordinates,
 * the current coordinates and the map centerPoint. Until an address is ready it requests a reverse
 * geocode of that point, and asks for another fix whenever that request returns -1. Once the
 * request starts, it cancels the quit timer and stops the location client.
 */
package com.obvaren.emicall.ui;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import com.obvaren.emicall.utils.Logger;

final class CheckInModifyLocationListener implements BDLocationListener {

    final CheckInModifyActivity activity;

    CheckInModifyLocationListener(final CheckInModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveLocation(final BDLocation location) {
        if (location == null) {
            return;
        }
        activity.longitude = location.getLongitude();
        activity.latitude = location.getLatitude();
        activity.currentLongitude = activity.longitude;
        activity.currentLatitude = activity.latitude;
        Logger.info("CheckInModifyActivity", "onReceiveLocation(), longtitude:" + activity.longitude + ", latitude:" + activity.latitude);
        // GeoPoint takes latitude first, scaled to microdegrees: 39.9 becomes 39900000.
        activity.centerPoint = new GeoPoint((int) (activity.latitude * 1E6), (int) (activity.longitude * 1E6));

        if (!activity.addrReady) {
            // Retry locating when reverse geocoding could not be started
            if (activity.mkSearch.reverseGeocode(activity.centerPoint) == -1) {
                activity.locationClient.requestLocation();
            } else {
                // quitTimer may not have been created, hence the null check.
                if (activity.quitTimer != null) {
                    activity.quitTimer.cancel();
                }
                activity.locationClient.unRegisterLocationListener(activity.locationListener);
                activity.locationClient.stop();
            }
        }
    }

    @Override
    public final void onReceivePoi(BDLocation location) {

    }
}
