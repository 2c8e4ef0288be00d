/*
 * Receives location fixes for the map screen. Each fix becomes the current point and the map
 * center. Unless the location is fixed, the point is reverse-geocoded. Once that request is
 * accepted, the quit timer is cancelled, the activity's listener is unregistered and the location
 * client is stopped.
 */
package com.obvaren.emicall.ui;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

final class MapLocationListener implements BDLocationListener {
    final MapUI mapUI;

    MapLocationListener(MapUI ui) {
        this.mapUI = ui;
    }

    @Override // com.baidu.location.BDLocationListener
    public final void onReceiveLocation(BDLocation bDLocation) {
        if (bDLocation == null) {
            return;
        }
        // Degrees are scaled to integer microdegrees and truncated; for example, latitude 31.2304
        // gives 31230400.
        this.mapUI.geoPoint = new GeoPoint((int) (1000000.0d * bDLocation.getLatitude()), (int) (1000000.0d * bDLocation.getLongitude()));
        this.mapUI.mapController.setCenter(this.mapUI.geoPoint);
        if (this.mapUI.isFixedLocation) {
            return;
        }
        // A -1 result from reverseGeocode asks the client for another fix and keeps listening, so
        // this method runs again.
        if (this.mapUI.search.reverseGeocode(this.mapUI.geoPoint) == -1) {
            this.mapUI.locationClient.requestLocation();
            return;
        }
        if (this.mapUI.quitTimer != null) {
            this.mapUI.quitTimer.cancel();
        }
        this.mapUI.locationClient.unRegisterLocationListener(this.mapUI.locationListener);
        this.mapUI.locationClient.stop();
    }

    @Override // com.baidu.location.BDLocationListener
    public final void onReceivePoi(BDLocation bDLocation) {
    }
}
