/*
 * Keeps the fragment's SIP service proxy in step with the binding; the fragment's service field is
 * null while disconnected.
 */
package com.obvaren.emicall.ui.messages;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvaren.emicall.api.SipService2;

final class FragmentServiceConnection implements ServiceConnection {

	final MessageListFragment fragment;

	FragmentServiceConnection(MessageListFragment messagelistfragment) {
		fragment = messagelistfragment;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Unlike the activity connection, this one writes a per-fragment field rather than a
		// static one.
		fragment.service = SipService2.Stub.asInterface(service);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		fragment.service = null;
	}
}
