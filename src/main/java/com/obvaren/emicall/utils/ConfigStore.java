package com.obvaren.emicall.utils;

import android.content.Context;

/**
 * The settings store under the name the SIP message parser uses.
 */
public class ConfigStore extends PreferenceStore {

    /**
     * Same default settings file as PreferenceStore; it adds no keys of its own.
     */
    public ConfigStore(Context context) {
        super(context);
    }
}
