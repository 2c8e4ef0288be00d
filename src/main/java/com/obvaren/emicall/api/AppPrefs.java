package com.obvaren.emicall.api;

import android.content.Context;

import com.obvaren.emicall.utils.PreferenceStore;

/**
 * Static access to the app's preferences (the same store as PreferenceStore) for code that has
 * only a Context at hand.
 */
public final class AppPrefs {

	private AppPrefs() {
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		// A new PreferenceStore is made on every call and nothing is cached here, so each read
		// sees the latest value in the shared store.
		return new PreferenceStore(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		new PreferenceStore(context).put(key, value);
	}

	public static void putString(Context context, String key, String value) {
		new PreferenceStore(context).put(key, value);
	}

	/** A level kept as text; 1.0 (unchanged level) until one is set. */
	public static Float getPreferenceFloatValue(Context context, String key) {
		String value = new PreferenceStore(context).getString(key, null);
		// The value is kept as text, so 1.5f round-trips as "1.5". Text that is not a number makes
		// Float.valueOf throw NumberFormatException.
		return value == null ? Float.valueOf(1.0f) : Float.valueOf(value);
	}

	public static void setPreferenceFloatValue(Context context, String key, Float value) {
		putString(context, key, String.valueOf(value));
	}
}
