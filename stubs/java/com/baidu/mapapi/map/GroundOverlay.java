/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.map.GroundOverlay, which is not
 * available: pictures laid on a MapView. It keeps what is added.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GroundOverlay extends Overlay {

    private final MapView mapView;
    private final List<Ground> grounds = new ArrayList<Ground>();

    public GroundOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void addGround(Ground ground) {
        grounds.add(ground);
    }

    public boolean removeGround(Ground ground) {
        return grounds.remove(ground);
    }

    public List<Ground> getAllGround() {
        return new ArrayList<Ground>(grounds);
    }
}
