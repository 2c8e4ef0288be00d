/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.search.MKAddrInfo, which is not
 * available: the answer to a reverse geocode.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {

    public static final int MK_GEOCODE = 0;
    public static final int MK_REVERSEGEOCODE = 1;

    public int type = MK_REVERSEGEOCODE;
    public GeoPoint geoPt;
    public String strAddr;
}
