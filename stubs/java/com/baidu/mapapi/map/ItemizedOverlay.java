/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.map.ItemizedOverlay, which is not
 * available: a set of marked points over a MapView. It keeps what is added.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its items in a list and draws nothing, unlike the SDK's overlay, which shows each item's
 * marker on the map.
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final MapView mapView;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(OverlayItem item) {
        if (item.getMarker() == null) {
            item.setMarker(defaultMarker);
        }
        items.add(item);
    }

    public void addItem(List<OverlayItem> list) {
        for (OverlayItem item : list) {
            addItem(item);
        }
    }

    public boolean removeItem(OverlayItem item) {
        return items.remove(item);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    public OverlayItem getItem(int index) {
        return items.get(index);
    }

    public List<OverlayItem> getAllItem() {
        return new ArrayList<OverlayItem>(items);
    }

    public int size() {
        return items.size();
    }

    public MapView getMapView() {
        return mapView;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
