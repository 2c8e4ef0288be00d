package com.obvaren.emicall.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the SIP service offers to the screens that bind it (action
 * com.obvaren.emicall.service.SipService).
 */
public interface SipService2 extends IInterface {

	/** Audio routing state. */
	class MediaState {
		public boolean isBluetooth;
		public boolean isSpeakerphoneOn;
		public boolean isMicrophoneMute;
	}

	/**
	 * Returns what the service holds at the moment of the call; the array is not updated
	 * afterwards.
	 */
	SipCallSession[] getAllSessions() throws RemoteException;

	/** Calls a SIP URI from the account. */
	void makeCall(String sipUri, int accountId) throws RemoteException;

	/** Calls callee (a number, or a "conf"/"ptt" room name with the given prefix) from the account. */
	void makeRoomCall(String prefix, String callee, int accountId) throws RemoteException;

	/** Calls callee (a number or a SIP URI) from the account. */
	void callNumber(String callee, int accountId) throws RemoteException;

	/** Answers the call with the given SIP code (200 accepts, others refuse). */
	void answer(int callId, int code) throws RemoteException;

	/** Hangs the call up (code 0: the stack picks the code). */
	void hangup(int callId, int code) throws RemoteException;

	/** Sends the DTMF digit of an Android key code on the call. */
	void sendDtmf(int callId, int keyCode) throws RemoteException;

	/** type 1: transfer the call to value; type 4: send value as DTMF. */
	void setHeader(int callId, String value, int type) throws RemoteException;

	/** Invites number into the call. */
	void inviteToCall(int callId, String number) throws RemoteException;

	/** true: microphone muted, false: microphone on. */
	void setMicrophoneMute(boolean mute) throws RemoteException;

	void setSpeakerOn(boolean on) throws RemoteException;

	SipProfileState getProfileState(int accountId) throws RemoteException;

	MediaState getMediaState() throws RemoteException;

	/** Microphone level. */
	void setGain(int port, float level) throws RemoteException;

	/** Speaker level. */
	void setVolume(int port, float level) throws RemoteException;

	/** Sends a SIP MESSAGE (an order XML or a chat message) to number, or to the server when empty. */
	void logEvent(String body, String number, int accountId, String extra) throws RemoteException;

	/** Sends a message again (resend / forward). */
	void reportEvent(String body, String number, int accountId, String extra) throws RemoteException;

	void sendMessage(String body, String number, int accountId, String extra) throws RemoteException;

	/** Unregisters every account (logout). */
	void unregister() throws RemoteException;

	/**
	 * The stub only supplies the binder identity. Every SipService2 method is left to the service
	 * subclass.
	 */
	abstract class Stub extends Binder implements SipService2 {
		public static final String DESCRIPTOR = "com.obvaren.emicall.api.SipService2";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
			// returns it directly.
			attachInterface(this, DESCRIPTOR);
		}

		/** The service runs in the app's process, so the binder is the service's own object. */
		public static SipService2 asInterface(IBinder obj) {
			// A null binder gives a null interface, so callers must check for null before use.
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof SipService2) {
				return (SipService2) iin;
			}
			// A binder that neither carries the local interface nor is a SipService2 itself gives
			// null.
			return obj instanceof SipService2 ? (SipService2) obj : null;
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder.
			return this;
		}
	}
}
