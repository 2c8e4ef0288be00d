package com.obvaren.emicall.sipevents;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.api.SipProfileState;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;

import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_acc_info;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * The SIP service's side of the pjsua stack: adds the saved accounts (and keeps their registration
 * state in the provider's accounts_status rows), places, answers and ends calls and sends MESSAGEs.
 * Runs on the service thread. Accounts are known by their database id outside and by their stack
 * id inside pjsua; both maps are kept here.
 */
public final class SipDispatcher {

	private static final String TAG = "PjSipService";

	/** Headset button handling: 0 answer / hang up, 1 speaker, 2 hold. */
	public final class CallManager {
		public int getHeadsetMode() {
			return new PreferenceStore(service).getInt("headset_action", 0);
		}
	}

	/** Speaker, microphone and levels. */
	public final class AudioRouter {
		private float micLevel = 1f;
		private boolean muted;

		AudioManager audio() {
			return (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		}

		public void toggleSpeaker() {
			setSpeakerOn(!audio().isSpeakerphoneOn());
		}

		public void setSpeakerOn(boolean on) {
			audio().setSpeakerphoneOn(on);
		}

		public void setMicrophoneLevel(float level) {
			micLevel = level;
			if (!muted) {
				pjsua.conf_adjust_rx_level(0, level);
			}
		}

		public void setSpeakerLevel(float level) {
			pjsua.conf_adjust_tx_level(0, level);
		}

		void setMute(boolean mute) {
			muted = mute;
			pjsua.conf_adjust_rx_level(0, mute ? 0f : micLevel);
			audio().setMicrophoneMute(mute);
		}

		public SipService2.MediaState getMediaState() {
			SipService2.MediaState state = new SipService2.MediaState();
			AudioManager am = audio();
			state.isBluetooth = am.isBluetoothScoOn();
			state.isSpeakerphoneOn = am.isSpeakerphoneOn();
			state.isMicrophoneMute = muted;
			return state;
		}
	}

	public final SipService service;
	public final CallManager callManager = new CallManager();
	public final AudioRouter audioRouter = new AudioRouter();
	final UaStateReceiver receiver;

	private boolean started = false;
	/** database id -> stack id, and back */
	private final Map<Long, Integer> stackIds = new HashMap<Long, Integer>();
	private final Map<Integer, Long> dbIds = new HashMap<Integer, Long>();
	/** call id -> DTMF still to send (',' = 2 s pause) */
	final Map<Integer, String> pendingDtmf = new HashMap<Integer, String>();
	/** bodies sent again (resend / forward): their success is reported without the body */
	final Set<String> resentBodies = new HashSet<String>();
	private Timer dtmfTimer;

	public SipDispatcher(SipService service) {
		this.service = service;
		this.receiver = new UaStateReceiver(this);
	}

	// ---- stack ----

	public synchronized boolean startStack() {
		if (!started) {
			if (pjsua.create() != pjsuaConstants.PJ_SUCCESS || pjsua.init(receiver) != pjsuaConstants.PJ_SUCCESS
					|| pjsua.start() != pjsuaConstants.PJ_SUCCESS) {
				Logger.error(TAG, "Unable to start the SIP stack");
				return false;
			}
			started = true;
		}
		return true;
	}

	public synchronized void stopStack() {
		if (started) {
			removeAllAccounts();
			pjsua.destroy();
			started = false;
		}
		if (dtmfTimer != null) {
			dtmfTimer.cancel();
			dtmfTimer = null;
		}
	}

	// ---- accounts ----

	/** Adds every active saved account that is not in the stack yet. */
	public void addAllAccounts() {
		Cursor c = service.getContentResolver().query(SipProfile.ACCOUNT_URI, null, "active = ?",
				new String[] { "1" }, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				SipProfile p = new SipProfile(c);
				synchronized (this) {
					if (!stackIds.containsKey(p.id)) {
						addAccount(p);
					}
				}
			}
		} finally {
			c.close();
		}
	}

	private void addAccount(SipProfile p) {
		String host = p.getServerHost();
		String accUri = p.acc_id;
		if (TextUtils.isEmpty(accUri) && host != null) {
			accUri = "<sip:" + p.username + "@" + host + ">";
		}
		int[] out = new int[1];
		int status = pjsua.acc_add(accUri, p.reg_uri, p.reg_timeout, out);
		Logger.info(TAG, "Add account " + p.id + " to the stack: " + status);
		SipProfileState state = new SipProfileState(p);
		state.setAddedStatus(status);
		if (status == pjsuaConstants.PJ_SUCCESS) {
			stackIds.put(p.id, out[0]);
			dbIds.put(out[0], p.id);
			state.setPjsuaId(out[0]);
			pjsua_acc_info info = new pjsua_acc_info();
			if (pjsua.acc_get_info(out[0], info) == pjsuaConstants.PJ_SUCCESS) {
				state.setStatusCode(info.getStatus());
				state.setStatusText(info.getStatus_text());
				state.setExpires(info.getExpires());
			}
		}
		service.getContentResolver().update(statusUri(p.id), state.getAsContentValues(), null, null);
	}

	/** Unregisters every account and takes it out of the stack. */
	public void removeAllAccounts() {
		Map<Long, Integer> ids;
		synchronized (this) {
			ids = new HashMap<Long, Integer>(stackIds);
			stackIds.clear();
			dbIds.clear();
		}
		for (Map.Entry<Long, Integer> e : ids.entrySet()) {
			pjsua.acc_set_registration(e.getValue(), 0);
			pjsua.acc_del(e.getValue());
			service.getContentResolver().delete(statusUri(e.getKey()), null, null);
		}
		if (!ids.isEmpty()) {
			service.sendBroadcast(new Intent("com.service.REGISTRATION_CHANGED"));
		}
	}

	/** Database id of the stack account, -1 when not in the stack. */
	public synchronized long getAccountDbId(int stackId) {
		Long id = dbIds.get(stackId);
		return id == null ? -1 : id;
	}

	synchronized int getStackId(long dbId) {
		Integer id = stackIds.get(dbId);
		return id == null ? -1 : id;
	}

	private static Uri statusUri(long dbId) {
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, dbId);
	}

	/** Copies the stack's registration state of the account into its status row and reports it. */
	public void refreshAccount(int stackId) {
		long dbId = getAccountDbId(stackId);
		pjsua_acc_info info = new pjsua_acc_info();
		if (dbId < 0 || pjsua.acc_get_info(stackId, info) != pjsuaConstants.PJ_SUCCESS) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put(SipProfileState.STATUS_CODE, info.getStatus());
		cv.put(SipProfileState.STATUS_TEXT, info.getStatus_text());
		cv.put(SipProfileState.EXPIRES, info.getExpires());
		service.getContentResolver().update(statusUri(dbId), cv, null, null);
		Logger.info(TAG, "Account " + dbId + " registration: " + info.getStatus() + " expires " + info.getExpires());
		service.sendBroadcast(new Intent("com.service.REGISTRATION_CHANGED"));
	}

	/** The saved account behind the stack account, with its registration state. */
	public SipProfile getAccount(int stackId) {
		long dbId = getAccountDbId(stackId);
		if (dbId < 0) {
			return null;
		}
		SipProfile p = SipProfile.loadProfile(service, dbId, null);
		if (p.id == SipProfile.INVALID_ID) {
			return null;
		}
		pjsua_acc_info info = new pjsua_acc_info();
		if (pjsua.acc_get_info(stackId, info) == pjsuaConstants.PJ_SUCCESS) {
			p.expiry = info.getExpires();
			p.registered = info.getStatus() == 200 && info.getExpires() > 0;
		}
		return p;
	}

	public SipProfileState getRegistrationState(SipProfile account) {
		return getRegistrationState(account.id);
	}

	public SipProfileState getRegistrationState(long dbId) {
		Cursor c = service.getContentResolver().query(statusUri(dbId), null, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? new SipProfileState(c) : null;
		} finally {
			c.close();
		}
	}

	// ---- calls ----

	public SipCallSession[] getCalls() {
		return receiver.getCalls();
	}

	/** State of the most advanced call in progress, 0 when there is none. */
	public int currentCallState() {
		return receiver.currentCallState();
	}

	/** "sip:{number}@{registrar host:port}" unless number is a SIP URI already. */
	public String toSipUri(String number, long dbId) {
		if (number.startsWith("sip:") || number.startsWith("<sip:")) {
			return number;
		}
		SipProfile p = SipProfile.loadProfile(service, dbId, null);
		String hostPort = p.reg_uri == null ? "" : p.reg_uri.replaceFirst("^sips?:", "");
		return "sip:" + number + "@" + hostPort;
	}

	/** Calls the room (e.g. "conf") of the server; the server brings in the callees. */
	public void makeRoomCall(String room, String callees, long dbId) {
		makeCall(toSipUri(room, dbId) + ";callee=" + Uri.encode(callees), dbId);
	}

	/** Calls the URI; digits after a ',' go out as DTMF once the call is up. */
	public void makeCall(String sipUri, long dbId) {
		String uri = sipUri;
		String dtmf = null;
		int comma = uri.indexOf(',');
		if (comma > 0) {
			dtmf = uri.substring(comma + 1);
			uri = uri.substring(0, comma);
		}
		int stackId = getStackId(dbId);
		int[] out = new int[1];
		int status = stackId < 0 ? pjsuaConstants.PJ_EINVAL : pjsua.call_make_call(stackId, uri, out);
		Logger.info(TAG, "Make call " + uri + ": " + status);
		if (status != pjsuaConstants.PJ_SUCCESS) {
			Intent failed = new Intent("com.obvaren.emicall.action.CALL_FAILED");
			failed.putExtra("code", status);
			service.sendBroadcast(failed);
			return;
		}
		if (!TextUtils.isEmpty(dtmf)) {
			// sent by the DtmfSendTask the confirmed state posts
			synchronized (pendingDtmf) {
				pendingDtmf.put(out[0], dtmf);
			}
		}
	}

	public void answerCall(int callId, int code) {
		pjsua.call_answer(callId, code);
	}

	public void hangup(int callId, int code) {
		pjsua.call_hangup(callId, code);
	}

	public void sendDtmf(int callId, String digits) {
		pjsua.call_dial_dtmf(callId, digits);
	}

	/** Sends the queued digits of the call up to the next pause; the rest follows 2 s later. */
	public void sendPendingDtmf(int callId) {
		String digits;
		synchronized (pendingDtmf) {
			digits = pendingDtmf.remove(callId);
		}
		if (TextUtils.isEmpty(digits)) {
			return;
		}
		int pause = digits.indexOf(',');
		String now = pause < 0 ? digits : digits.substring(0, pause);
		if (now.length() > 0) {
			pjsua.call_dial_dtmf(callId, now);
		}
		if (pause >= 0) {
			synchronized (pendingDtmf) {
				pendingDtmf.put(callId, digits.substring(pause + 1));
			}
			if (dtmfTimer == null) {
				dtmfTimer = new Timer("Dtmf", true);
			}
			dtmfTimer.schedule(new DtmfDelayTimerTask(this, callId), 2000L);
		}
	}

	/** action 0: answers a ringing incoming call, otherwise hangs up. */
	public void setCallAction(int callId, int action) {
		if (action != 0) {
			return;
		}
		SipCallSession call = receiver.findCallSession(callId);
		if (call != null && call.isIncoming() && call.getCallState() < SipCallSession.STATE_CONNECTING) {
			answerCall(callId, 200);
		} else {
			hangup(callId, 0);
		}
	}

	public void toggleHold(int callId) {
		SipCallSession call = receiver.findCallSession(callId);
		if (call == null) {
			return;
		}
		if (call.isLocalHeld()) {
			pjsua.call_reinvite(callId, 1);
		} else {
			pjsua.call_set_hold(callId);
		}
	}

	/**
	 * A conference command in the call, sent to the server as an INFO request: type 0 takes value
	 * out of the call, 1 brings value (numbers, comma separated) in; type 4 sends value as DTMF
	 * ("#" asks for the floor).
	 */
	public void sendCallCommand(int callId, String value, int type) {
		if (type == 4) {
			sendDtmf(callId, value);
			return;
		}
		int status = pjsua.call_send_request(callId, "INFO", type == 0 ? "X-Conf-Remove" : "X-Conf-Add", value);
		if (status != pjsuaConstants.PJ_SUCCESS) {
			Intent failed = new Intent("transfer_failed");
			failed.putExtra("code", status);
			service.sendBroadcast(failed);
		}
	}

	public void setMicrophoneMute(boolean mute) {
		audioRouter.setMute(mute);
	}

	// ---- messages ----

	/** Sends an order XML to the server of the account (its registrar). */
	public void sendToServer(String xml, long dbId) {
		sendToServer(xml, dbId, false);
	}

	public void sendToServer(String xml, long dbId, boolean resend) {
		SipProfile p = SipProfile.loadProfile(service, dbId, null);
		if (p.reg_uri == null) {
			Logger.warn(TAG, "No account " + dbId + " to send from");
			return;
		}
		sendMessage(p.reg_uri, xml, dbId, resend);
	}

	public void sendMessage(String to, String body, long dbId, boolean resend) {
		int stackId = getStackId(dbId);
		if (resend) {
			synchronized (resentBodies) {
				resentBodies.add(body);
			}
		}
		int status = stackId < 0 ? pjsuaConstants.PJ_EINVAL : pjsua.message_send(stackId, to, "text/plain", body);
		if (status != pjsuaConstants.PJ_SUCCESS) {
			Logger.warn(TAG, "MESSAGE to " + to + " not sent: " + status);
			Intent failed = new Intent("message_send_fail");
			failed.putExtra("body", body);
			service.sendBroadcast(failed);
		}
	}
}
