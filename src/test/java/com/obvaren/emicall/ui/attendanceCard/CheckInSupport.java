package com.obvaren.emicall.ui.attendanceCard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.EnterpriseServer;

/**
 * Test support for the check-in and attendance screens: rows the replacement server stored, the
 * phone's Wi-Fi and the app's (server-corrected) clock.
 */
public final class CheckInSupport {
    /** The Wi-Fi of the seeded attendance rule "Office hours" (stubs/server/seed.json). */
    public static final String OFFICE_BSSID = "02:00:00:00:00:01";
    /** Li Lei, 8002 (uid 2), a plain member of the seeded rule. */
    public static final String MEMBER_MOBILE = "13800000001";

    private CheckInSupport() {
    }

    /** The rows of a server table whose field has the given value. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> rows(EnterpriseServer server, String table, String key, String value) throws Exception {
        // getDeclaredMethod finds "where" only if it is declared on the store's own class.
        // setAccessible lets it be called even when it is not public.
        Object store = server.store();
        Method where = store.getClass().getDeclaredMethod("where", String.class, String.class, String.class);
        where.setAccessible(true);
        // The result is copied into a new list, so callers can add to or drop from it without
        // touching the list "where" returned.
        return new ArrayList<JsonObject>((List<JsonObject>) where.invoke(store, table, key, value));
    }

    /** Connects the phone to a Wi-Fi network with this BSSID. */
    public static void connectWifi(String bssid, String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        // Both WifiManager's connection info and ConnectivityManager's active network are set, so
        // code reading either one sees the same Wi-Fi.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Waits for the file server account that the SIP server gives the phone after registration (the app stores it). */
    public static void fileServerGiven() throws Exception {
        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        com.obvaren.emicall.ui.wizards.SignedIn.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // "fileaddress" appears in the default preferences once the file server account
                // has been stored.
                return prefs.getString("fileaddress", null) != null ? Boolean.TRUE : null;
            }
        });
    }

    /** Puts the phone here for the location stand-in (stubs/java/com/baidu/location/LocationClient). */
    public static void phoneAt(String latLng) {
        // commit writes synchronously, so the location is in place before the next step reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("baidu.location", latLng).commit();
    }

    /**
     * Sets the app's clock (device time less the stored server offset, JsonOperations.getTimeDiff)
     * to the coming Monday at this hour.
     */
    public static void appClockOnMondayAt(int hour, int minute) {
        Calendar monday = Calendar.getInstance();
        // The loop adds a day before it checks. Called on a Monday, it moves a full week ahead and
        // never picks today.
        do {
            monday.add(Calendar.DAY_OF_MONTH, 1);
        } while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        monday.set(Calendar.HOUR_OF_DAY, hour);
        monday.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are kept from now. Example: called on a Monday at 10:00 with
        // (9, 0), the target is the next Monday at 09:00, so diff is minus 167 hours, -601200000
        // ms.
        long diff = System.currentTimeMillis() - monday.getTimeInMillis();
        RuntimeEnvironment.getApplication().getSharedPreferences("time", 0).edit().putLong("diffTime", diff).commit();
    }
}
