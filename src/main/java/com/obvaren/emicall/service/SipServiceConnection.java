/*
 * Connects the SipService binding to the agent. On connection it wraps the binder as a SipService2
 * proxy and stores it in the agent's sipApi. On disconnection it clears sipApi, so the agent's
 * senders log and skip sending.
 */
package com.obvaren.emicall.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvaren.emicall.api.SipService2;

final class SipServiceConnection implements ServiceConnection {
	final EmiCallAgent agent;

	SipServiceConnection(EmiCallAgent callAgent) {
		agent = callAgent;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.agent.sipApi = SipService2.Stub.asInterface(binder);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.agent.sipApi = null;
	}
}
