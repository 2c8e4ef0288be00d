/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.map.MapController, which is not
 * available: moves and zooms a MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.refresh();
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    /** Zoom levels 3 to 19, as the SDK has them. */
    public float setZoom(float zoom) {
        mapView.zoom = Math.max(3f, Math.min(19f, zoom));
        mapView.refresh();
        return mapView.zoom;
    }

    public void enableClick(boolean enable) {
    }
}
