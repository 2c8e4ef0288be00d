/*
 * Holds the message screen's bound SIP service in the static MessageActivity.service field, and
 * clears it when the connection drops; callers must check it for null before use.
 */
package com.obvaren.emicall.ui.messages;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvaren.emicall.api.SipService2;

final class ActivityServiceConnection implements ServiceConnection {

	final MessageActivity activity;

	ActivityServiceConnection(MessageActivity messageactivity) {
		activity = messageactivity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the raw binder in the AIDL proxy; the field is static, so every MessageActivity
		// instance sees the same service.
		MessageActivity.service = SipService2.Stub.asInterface(service);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		MessageActivity.service = null;
	}
}
