/*
 * Receives location fixes for the location screen, centers the map on each fix and starts a
 * reverse geocode of it. If the geocode cannot start, another fix is requested; otherwise locating
 * stops and the point is labeled on the map.
 */
package com.obvaren.emicall.ui.outsideCheckIn;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

final class LocationReceiver implements BDLocationListener
{
    final OutsideLocationActivity activity;

    LocationReceiver(OutsideLocationActivity paramOutsideLocationActivity)
    {
	this.activity = paramOutsideLocationActivity;
    }

    public final void onReceiveLocation(BDLocation paramBDLocation)
    {
	if (activity.isDestroyed || paramBDLocation == null)
	    return;
	double d2 = paramBDLocation.getLongitude();
	double d1 = paramBDLocation.getLatitude();
	// get user's location on map
	activity.geoPoint = new GeoPoint((int) (d1 * 1000000), (int) (d2 * 1000000));
	activity.mapController.animateTo(activity.geoPoint);
	// When poiSearch is null this test is false, so the else branch still runs and locating stops.
	if (activity.poiSearch != null && activity.poiSearch.reverseGeocode(activity.geoPoint) == -1) {
		if (activity.locationClient != null) {
			activity.locationClient.requestLocation();
		}
	} else {
	    // if location success, stop locating
		if (activity.locationClient != null) {
			activity.locationClient.stop();
		}
		activity.showLabelAt(activity.geoPoint);
		// add a icon  in user's location
		activity.mapView.getOverlays().add(activity.labelOverlay);
		activity.mapView.invalidate();
		Integer intExtra = Integer.valueOf(activity.getIntent().getIntExtra(
				"model", 0));
		// When the "model" extra is -1, the label just added is removed again.
		if (intExtra == -1) {
			activity.labelOverlay.removeAll();
			activity.mapView.invalidate();
		}
		activity.hotPoints.clear();
	}
    }

    public final void onReceivePoi(BDLocation paramBDLocation)
    {
    }
}
