/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.map.MapView, which is not available
 * (there is no map renderer): a plain view group that keeps the map's centre, zoom and overlays
 * and projects points onto itself (equirectangular, 256 px for the world at zoom 0, doubling
 * per level), so the app's own overlays can place themselves. It draws no map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps overlays only as a list that nothing here draws or sends touches to, and its pause, resume
 * and zoom-control calls do nothing, whereas the SDK's view renders its overlays and acts on these
 * calls.
 */
public class MapView extends FrameLayout {

    GeoPoint center = new GeoPoint(0, 0);
    float zoom = 12f;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint point, Point out) {
            if (out == null) {
                out = new Point();
            }
            double ppd = pixelsPerDegree();
            out.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * ppd);
            out.y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) / 1e6 * ppd);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double ppd = pixelsPerDegree();
            int lon = (int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / ppd * 1e6);
            int lat = (int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / ppd * 1e6);
            return new GeoPoint(lat, lon);
        }
    };

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    double pixelsPerDegree() {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoom;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public void refresh() {
        invalidate();
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        overlays.clear();
    }

    public void onSaveInstanceState(Bundle state) {
        state.putInt("baidu_map_lat", center.getLatitudeE6());
        state.putInt("baidu_map_lon", center.getLongitudeE6());
        state.putFloat("baidu_map_zoom", zoom);
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state != null && state.containsKey("baidu_map_lat")) {
            center = new GeoPoint(state.getInt("baidu_map_lat"), state.getInt("baidu_map_lon"));
            zoom = state.getFloat("baidu_map_zoom", zoom);
        }
    }
}
