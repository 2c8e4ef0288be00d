/*
 * Takes a single location fix for the check-in location screen: the first non-null result becomes
 * the activity's centerPoint, and the listener then unregisters itself and stops the location
 * client.
 */
package com.obvaren.emicall.ui;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

final class CheckInLocationListener implements BDLocationListener {

    final CheckInLocationActivity activity;

    CheckInLocationListener(final CheckInLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveLocation(final BDLocation location) {
        if (location == null) {
            return;
        }
        // GeoPoint holds microdegrees, so 31.2304 degrees becomes 31230400; the int cast drops any
        // fraction left after scaling.
        activity.centerPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
                (int) (location.getLongitude() * 1E6));
        activity.locationClient.unRegisterLocationListener(activity.locationListener);
        activity.locationClient.stop();
    }

    @Override
    public final void onReceivePoi(BDLocation location) {

    }
}
