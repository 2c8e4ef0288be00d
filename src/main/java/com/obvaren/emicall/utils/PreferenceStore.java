package com.obvaren.emicall.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * The app's settings: one SharedPreferences file (the default one, which CalendarPrefs and the
 * remind savers use too) under the many names the callers use for the same read and write.
 * Every put persists at once, so commit() has nothing left to write. A value may be read in
 * another type than it was written in (the uid is written as a string and read as an int), so
 * reads convert what is stored.
 */
public class PreferenceStore {

    private final Context context;
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        // The application context is kept when there is one, so a store held past an activity does
        // not keep that activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    // ---- writes ----

    public void put(String key, Object value) {
        // null removes the key; types other than the four native ones are written as their
        // toString.
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes synchronously on the calling thread, so each put waits until the value is
        // on disk.
        editor.commit();
    }

    public void setPreferenceStringIntegerValue(String key, int value) {
        // Written as a string; getInt and getInteger still read it as a number.
        put(key, String.valueOf(value));
    }

    /** Puts persist at once; kept for the callers that commit after their puts. */
    public void commit() {
    }

    // ---- reads ----

    public String getString(String key, String defValue) {
        // Reading getAll() avoids the ClassCastException a typed getter throws for another stored
        // type; any value comes back as its toString, e.g. int 4 as "4".
        Object value = prefs.getAll().get(key);
        return value == null ? defValue : value.toString();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String get(String key) {
        return getString(key, null);
    }

    public String getValue(String key) {
        return getString(key, null);
    }

    public String getPreferenceStringValue(String key) {
        return getString(key, null);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Text "true"/"1" and "false"/"0" count, case aside; other text falls through to the
            // default.
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                return false;
            }
        }
        if (value instanceof Integer) {
            // Any non-zero int is true. A stored Long or Float gives the default.
            return ((Integer) value) != 0;
        }
        return defValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    public boolean isEnabled(String key) {
        return getBoolean(key, false);
    }

    public boolean getPreferenceBooleanValue(String key) {
        return getBoolean(key, false);
    }

    /** The stored number, or null when nothing (or no number) is stored under the key. */
    public Integer getInteger(String key) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Long) {
            // A Long beyond the int range keeps only its low 32 bits.
            return ((Long) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                // Text that is not a whole number gives null, e.g. "4.0".
                return null;
            }
        }
        return null;
    }

    public int getInt(String key, int defValue) {
        Integer value = getInteger(key);
        return value == null ? defValue : value;
    }

    // ---- settings with a meaning ----

    /** "log_level" as the settings screen writes it ("1" or "4"); 1 when unset. */
    public int getLogLevel() {
        // Unset or unreadable values give 1.
        return getInt("log_level", 1);
    }

    public boolean isFileLoggingEnabled() {
        return getBoolean("log_use_file", false);
    }

    /**
     * An enterprise too large to hold its directory in memory, so the directory is walked in
     * pages from the database (setting "large_enterprise").
     */
    public boolean isLargeEnterprise() {
        return getBoolean("large_enterprise", false);
    }

    /** Searching contacts through the database instead of the cached list. */
    public boolean isDatabaseSearchEnabled() {
        return getBoolean("search_from_db", false);
    }

    public boolean isVersionCheckEnabled() {
        return getBoolean("version_check", true);
    }

    /** A group's notify switch, stored under its mid; on until turned off. */
    public boolean isNotifyEnabled(Object mid) {
        // Keyed by the mid's text; a null mid is always on.
        return mid == null || getBoolean(String.valueOf(mid), true);
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // Available only means the network can be used, not that it is connected.
        return info != null && info.isAvailable();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isWifiValid() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobileValid() {
        NetworkInfo info = activeNetwork();
        // Every connected type other than Wi-Fi counts as mobile, Ethernet included.
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    public boolean isConnectionValid() {
        // True for a connected active network of any type.
        return isWifiValid() || isMobileValid();
    }
}
