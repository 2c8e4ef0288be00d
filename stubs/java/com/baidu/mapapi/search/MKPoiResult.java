/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.search.MKPoiResult, which is not
 * available: the places a POI search found.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {

    private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

    public ArrayList<MKPoiInfo> getAllPoi() {
        return pois;
    }

    public int getNumPois() {
        return pois.size();
    }

    public MKPoiInfo getPoi(int index) {
        return pois.get(index);
    }

    public int getCurrentNumPois() {
        return pois.size();
    }

    public int getNumPages() {
        return 1;
    }

    public int getPageIndex() {
        return 0;
    }
}
