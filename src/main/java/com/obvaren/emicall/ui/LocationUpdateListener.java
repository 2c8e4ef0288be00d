/*
 * Receives Baidu location fixes for the check-in location screen. Each non-null fix is copied into
 * the activity's longitude and latitude, logged, and passed to queryRecordType with latitude
 * first.
 */
package com.obvaren.emicall.ui;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

final class LocationUpdateListener implements BDLocationListener {

    final CheckInShowLocationActivity activity;

    LocationUpdateListener(CheckInShowLocationActivity checkinshowlocationactivity) {
        activity = checkinshowlocationactivity;
    }

    @Override
    public final void onReceiveLocation(BDLocation bdlocation) {
        // A null fix is ignored, so the activity keeps its previous coordinates and no query runs.
        if (bdlocation != null) {
            activity.longitude = bdlocation.getLongitude();
            activity.latitude = bdlocation.getLatitude();
            com.obvaren.emicall.utils.Logger.info("CheckInShowLocationActivity", (new StringBuilder()).append("onReceiveLocation(): mLongtitude:").append(activity.longitude).append(", mLatitude:").append(activity.latitude).toString());
            CheckInShowLocationActivity.queryRecordType(activity, activity.latitude, activity.longitude);
        }
    }

    @Override
    public final void onReceivePoi(BDLocation bdlocation) {
    }
}
