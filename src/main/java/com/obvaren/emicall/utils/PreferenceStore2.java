package com.obvaren.emicall.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Attendance and dial-pad settings (sign-in state, alarm intervals, office Wi-Fi addresses,
 * check counts, key tones). They share the app's settings file with PreferenceStore (the file
 * address written by the message code is read here), but absent values come back as null.
 */
public class PreferenceStore2 {

    /**
     * Every read and write goes through this one PreferenceStore, so keys here are the same keys
     * PreferenceStore sees.
     */
    private final PreferenceStore store;

    public PreferenceStore2(Context context) {
        store = new PreferenceStore(context);
    }

    public String getString(String key) {
        return store.getString(key);
    }

    public void putString(String key, String value) {
        store.put(key, value);
    }

    public void setString(String key, String value) {
        // Same write as putString.
        store.put(key, value);
    }

    /** Null when nothing is stored under the key. */
    public Boolean getBoolean(String key) {
        // Absence is tested through getString; only when that gives null does the caller get null
        // instead of a value.
        if (store.getString(key) == null) {
            return null;
        }
        return store.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        store.put(key, value);
    }

    /** Null when nothing (or no number) is stored under the key. */
    public Integer getInt(String key) {
        return store.getInteger(key);
    }

    /** The BSSIDs of the office Wi-Fi points where signing needs no location, comma-separated. */
    public void putWifiAddrs(List<String> addrs) {
        // A null list is passed on as null rather than joined.
        store.put("wifi_addrs", addrs == null ? null : TextUtils.join(",", addrs));
    }

    public boolean isToneEnabled() {
        // Key tones are on until set.
        return store.getBoolean("dial_tone", true);
    }

    public boolean isVibrateEnabled() {
        // Vibration is off until set.
        return store.getBoolean("dial_vibrate", false);
    }
}
