/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.search.MKPoiInfo, which is not
 * available: one place of a POI search.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

    public String name;
    public String address;
    public String city;
    public String phoneNum;
    public String postCode;
    public GeoPoint pt;
    public String uid;
    public int ePoiType;
}
