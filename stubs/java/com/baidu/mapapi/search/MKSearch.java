/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.search.MKSearch (Baidu's geo-search
 * service), which is not available. There is no address database: it answers through its
 * listener, on the main thread, with what the point itself gives.
 *   - reverseGeocode(point): an address made of the point's coordinates,
 *     "latitude,longitude" in degrees with six decimals;
 *   - poiSearchNearBy(key, point, radius): one place, named by the key, at the point, with
 *     that address;
 *   - poiSearchInCity(city, key): nothing found (error 100), as there is no place index.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {

    /** Search kind of a POI answer, and the error of "nothing found". */
    public static final int TYPE_POI_LIST = 11;
    public static final int ERROR_RESULT_NOT_FOUND = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public void destory() {
        listener = null;
    }

    /** The address the point gives. */
    public static String addressOf(GeoPoint point) {
        return String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
    }

    /** 0 when the answer is on its way, -1 without a listener or a point. */
    public int reverseGeocode(final GeoPoint point) {
        if (listener == null || point == null) {
            return -1;
        }
        final MKSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                MKAddrInfo info = new MKAddrInfo();
                info.type = MKAddrInfo.MK_REVERSEGEOCODE;
                info.geoPt = point;
                info.strAddr = addressOf(point);
                l.onGetAddrResult(info, 0);
            }
        });
        return 0;
    }

    public int poiSearchNearBy(final String key, final GeoPoint point, int radius) {
        if (listener == null || point == null) {
            return -1;
        }
        final MKSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                MKPoiResult result = new MKPoiResult();
                MKPoiInfo info = new MKPoiInfo();
                info.name = key;
                info.address = addressOf(point);
                info.pt = point;
                result.getAllPoi().add(info);
                l.onGetPoiResult(result, TYPE_POI_LIST, 0);
            }
        });
        return 0;
    }

    public int poiSearchInCity(String city, String key) {
        if (listener == null) {
            return -1;
        }
        final MKSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
            }
        });
        return 0;
    }
}
