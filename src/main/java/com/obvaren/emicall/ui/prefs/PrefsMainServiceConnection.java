/*
 * Connects the settings activity to the SIP service. On connect it wraps the binder as a
 * SipService2 proxy in callController and copies the app's current SIP profile into the static
 * PrefsMainActivity.sipProfile. On disconnect it sets callController to null, which LogoutThread
 * checks before unregistering; the static profile is left as it is.
 */
package com.obvaren.emicall.ui.prefs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.utils.Logger;

/**
 * 与服务的连接
 *
 */
final class PrefsMainServiceConnection implements ServiceConnection {

    /**
	 * 参数配置页
	 */
    final PrefsMainActivity activity;

    /**
	 * @param activity 参数配置页
	 */
    PrefsMainServiceConnection(PrefsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName c, IBinder s) {
        activity.callController = SipService2.Stub.asInterface(s);
        PrefsMainActivity.sipProfile = activity.app.getCurrentSipProfile();
        Logger.info("Prefsmain", "service connected!");
    }

    @Override
    public final void onServiceDisconnected(ComponentName c) {
        activity.callController = null;
        Logger.info("Prefsmain", "service disconnected!");
    }
}
