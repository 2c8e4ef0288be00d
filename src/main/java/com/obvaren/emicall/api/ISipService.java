package com.obvaren.emicall.api;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Older view of the SIP service binder (api version and plain message send); the service's binder
 * serves it together with SipService2.
 */
public interface ISipService {

	/** major * 1000 + minor; SipManager.isApiCompatible wants major 4. */
	int getVersion() throws RemoteException;

	/** Sends a SIP MESSAGE to number (the server when empty). */
	void sendMessage(String body, String number, int accountId) throws RemoteException;

	abstract class Stub {
		public static ISipService asInterface(IBinder obj) {
			// This returns only a binder object that itself implements ISipService. Any other
			// binder, or null, yields null, so callers must check the result.
			return obj instanceof ISipService ? (ISipService) obj : null;
		}
	}
}
