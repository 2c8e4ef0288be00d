package com.obvaren.emicall.utils;

import android.content.Context;

/**
 * The settings store under the name the file up- and downloaders use.
 */
public class PreferencesWrapper extends PreferenceStore {

    public PreferencesWrapper(Context context) {
        // Adds nothing to PreferenceStore; the same settings are seen.
        super(context);
    }
}
