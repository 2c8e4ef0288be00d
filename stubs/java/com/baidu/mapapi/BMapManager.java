/*
 * Stand-in for the Baidu Map SDK (v2) class com.baidu.mapapi.BMapManager, which is not
 * available: the map engine. There is no engine to start and no key to check, so init always
 * succeeds.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private final Context context;
    private boolean initialized = false;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(MKGeneralListener listener) {
        initialized = true;
        return true;
    }

    public boolean start() {
        return initialized;
    }

    public boolean stop() {
        return true;
    }

    public void destroy() {
        initialized = false;
    }

    public Context getContext() {
        return context;
    }
}
