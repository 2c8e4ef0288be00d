/*
 * Keeps the web view activity's sipService in step with the bound SIP service: it holds a proxy
 * from SipService2.Stub.asInterface on connect and null on disconnect.
 */
package com.obvaren.emicall.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvaren.emicall.api.SipService2;

final class WebViewServiceConnection implements ServiceConnection {
    final WebViewActivity activity;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.sipService = SipService2.Stub.asInterface(ibinder);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // sipService is null before the connection and after it drops, so code that uses it must
        // check for null.
        activity.sipService = null;
    }

    WebViewServiceConnection(WebViewActivity webviewactivity) {
        super();
        activity = webviewactivity;
    }
}
