/*
 * Stand-in for the Baidu Map SDK (v2) interface com.baidu.mapapi.map.Projection, which is not
 * available: map coordinates to screen pixels.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {

    Point toPixels(GeoPoint point, Point out);

    GeoPoint fromPixels(int x, int y);
}
