/*
 * Tracks the binding to the SIP service for the multi-control screen: apiClient holds the
 * service's interface while connected and is null otherwise.
 */
package com.obvaren.emicall.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvaren.emicall.api.SipService2;

final class MultiControlServiceConnection implements ServiceConnection {
    final MultiControlActivity activity;

    MultiControlServiceConnection(MultiControlActivity multiControlActivity) {
        this.activity = multiControlActivity;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Wraps the raw binder in the service's AIDL proxy.
        this.activity.apiClient = SipService2.Stub.asInterface(iBinder);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Called when the service goes away, so code that uses apiClient has to check it for null.
        this.activity.apiClient = null;
    }
}
