package com.obvaren.emicall.utils;

import android.content.Context;

/**
 * The settings store under the name the older screens and the web service use.
 */
public class PreferencesProviderWrapper extends PreferenceStore {

    public PreferencesProviderWrapper(Context context) {
        // Adds nothing; reads and writes the same store as PreferenceStore.
        super(context);
    }
}
