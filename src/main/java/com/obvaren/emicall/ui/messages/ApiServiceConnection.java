/*
 * Connects the message display screen to the SIP service. On connect, the binder is wrapped as a
 * SipService2 client and stored on the activity; on disconnect that field is cleared.
 */
package com.obvaren.emicall.ui.messages;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obvaren.emicall.api.SipService2;

final class ApiServiceConnection implements ServiceConnection {
	final MessageDisplayActivity displayActivity;

	ApiServiceConnection(MessageDisplayActivity messagedisplayactivity) {
		super();
		displayActivity = messagedisplayactivity;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		displayActivity.apiClient = SipService2.Stub.asInterface(ibinder);
	}

	public final void onServiceDisconnected(ComponentName componentname) {
		// apiClient stays null before the first connect and after any disconnect, so code using it
		// has to check for null.
		displayActivity.apiClient = null;
	}
}
