/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClient (GPS / network
 * location), which is not available. The position comes from a setting instead of a device:
 *   - the system property "baidu.location", or else
 *   - the key "baidu.location" in the app's default SharedPreferences,
 * each as "latitude,longitude[,address]" in degrees (e.g. "30.274085,120.155070"). Without the
 * setting every fix fails (type 62, coordinates 4.9E-324), as on a device without a fix.
 * Fixes are delivered on the main thread: one after start() and after each requestLocation(),
 * and every scanSpan ms while started when the option's scanSpan is 1000 or more.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    public static final String SETTING = "baidu.location";

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 when a fix is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(deliver);
        handler.post(deliver);
        return 0;
    }

    /** The fix the setting gives. */
    BDLocation locate() {
        BDLocation location = new BDLocation();
        String setting = System.getProperty(SETTING);
        if (setting == null || setting.trim().length() == 0) {
            setting = PreferenceManager.getDefaultSharedPreferences(context).getString(SETTING, null);
        }
        if (setting != null) {
            String[] parts = setting.split(",", 3);
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lon = Double.parseDouble(parts[1].trim());
                location.setLatitude(lat);
                location.setLongitude(lon);
                location.setLocType(BDLocation.TypeGpsLocation);
                location.setRadius(10);
                location.setAddrStr(parts.length > 2 ? parts[2].trim() : null);
            } catch (RuntimeException e) {
                location.setLocType(BDLocation.TypeCriteriaException);
            }
        }
        location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return location;
    }
}
