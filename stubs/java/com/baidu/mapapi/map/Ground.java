/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.map.Ground, which is not available:
 * a picture laid on the map between two corners.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Ground {

    public final Bitmap bitmap;
    public final GeoPoint leftBottom;
    public final GeoPoint rightTop;

    public Ground(Bitmap bitmap, GeoPoint leftBottom, GeoPoint rightTop) {
        this.bitmap = bitmap;
        this.leftBottom = leftBottom;
        this.rightTop = rightTop;
    }
}
