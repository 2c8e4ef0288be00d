/*
 * Keeps the activity's SIP service client in step with the binding. It sets the client to the AIDL
 * proxy on connect and clears it to null on disconnect, so callers must check it for null.
 */
package com.obvaren.emicall.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvaren.emicall.api.SipService2;

final class ControlServiceConnection implements ServiceConnection{
	
	final ControlActivity activity;
	
	ControlServiceConnection(ControlActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name,
			IBinder service) {
		activity.apiClient = SipService2.Stub.asInterface(service);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.apiClient = null;
	}

}
