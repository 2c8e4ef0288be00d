/*
 * Turns pjsua stack callbacks into app-side call sessions and broadcasts. Each call callback first
 * goes through updateCallInfo, which copies the stack's call info into a SipCallSession kept in
 * callsList, and most then broadcast a copy as com.service.CALL_CHANGED. Registration, DTMF, ZRTP,
 * auto-answer and server-message parsing are not done on the callback thread but posted as tasks
 * to the service's task queue. A session is dropped on DISCONNECTED, together with the digits
 * still pending for its id. Results of outgoing MESSAGEs fan out into several broadcasts that
 * depend on the status code.
 */
package com.obvaren.emicall.sipevents;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_call_info;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the pjsua callbacks, keeps the call sessions and reports them to the app
 * (com.service.CALL_CHANGED with extra call_info, com.phone.action.INCOMING_CALL, the in-call
 * screen for a new incoming call) and the answers to sent MESSAGEs. Registration changes are
 * handled as RegStateTask on the service thread.
 */
public final class UaStateReceiver extends Callback {

	private static final String TAG = "UAStateReceiver";

	/**
	 * Source of the service, the pendingDtmf and resentBodies collections and the
	 * stack-to-database account id mapping.
	 */
	final SipDispatcher dispatcher;
	/** Service thread; message 3 carries a session whose media changed. */
	final Handler handler;
	/** Stack account ids whose registrations were cleaned after an error. */
	final List<Integer> pendingCleanups = new ArrayList<Integer>();
	/**
	 * Sessions keyed by stack call id, in insertion order; every access in this class synchronizes
	 * on the map itself.
	 */
	private final Map<Integer, SipCallSession> callsList = new LinkedHashMap<Integer, SipCallSession>();

	UaStateReceiver(SipDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		// Bound to the task queue's looper, so its messages are handled on the same thread as the
		// posted service tasks.
		this.handler = new Handler(dispatcher.service.getTaskQueue().getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Any other message, or one without a session, is swallowed; returning true means
				// Handler.handleMessage is not called as well.
				if (msg.what == 3 && msg.obj != null) {
					broadcastCallState((SipCallSession) msg.obj);
				}
				return true;
			}
		});
	}

	// ---- pjsua callbacks ----

	@Override
	public void on_reg_state(int accId, int code, SWIGTYPE_p_pjsip_rx_data rdata) {
		// Only queues the work: code, rdata and account id go as they are to the task on the
		// service thread.
		dispatcher.service.getTaskQueue().post(new RegStateTask(this, code, rdata, accId));
	}

	@Override
	public void on_incoming_call(int accId, int callId, SWIGTYPE_p_pjsip_rx_data rdata) {
		// Null means the stack cannot describe the call and no session exists, so the call gets no
		// broadcast and no screen.
		SipCallSession call = updateCallInfo(callId);
		if (call == null) {
			return;
		}
		// userOf turns a remote URI such as Li <sip:8002@host> into 8002, which both intents
		// carry.
		String number = userOf(call.getRemoteUri());
		Logger.info(TAG, "Incoming call " + callId + " from " + number);
		Intent incoming = new Intent("com.phone.action.INCOMING_CALL");
		incoming.putExtra("incoming_number", number);
		dispatcher.service.sendBroadcast(incoming);

		Intent ui = new Intent("com.obvaren.emicall.phone.action.INCALL");
		// Restricting the implicit INCALL action to this package keeps other apps' activities from
		// matching it.
		ui.setPackage(dispatcher.service.getPackageName());
		// Required because the activity is started from the service, not from an activity context.
		ui.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ui.putExtra("call_info", call.copy());
		ui.putExtra("callee", number);
		// updateCallInfo has just added this call, so only some other id still in callsList makes
		// this true.
		if (hasOtherCall(callId)) {
			// The in-call screen of the other call is up: give it time to take the new one.
			new Thread(new DelayedActivityStarter(this, ui), "IncomingCallStarter").start();
		} else {
			dispatcher.service.startActivity(ui);
		}
		if (EmiCallApplication.isAutoAnswer()) {
			// Answering is queued after the screen is started, and the task is given the live
			// session rather than a copy.
			dispatcher.service.getTaskQueue().post(new CallAnswerTask(this, call));
		}
	}

	@Override
	public void on_call_state(int callId) {
		SipCallSession call = updateCallInfo(callId);
		if (call == null) {
			return;
		}
		Logger.info(TAG, "Call " + callId + " state " + call.getCallState() + " (" + call.getStatusCode() + ")");
		if (call.getCallState() == SipCallSession.STATE_CONFIRMED) {
			// DtmfSendTask is queued once the call is confirmed, with only the call id.
			dispatcher.service.getTaskQueue().post(new DtmfSendTask(this, callId));
		} else if (call.getCallState() == SipCallSession.STATE_DISCONNECTED) {
			// The session leaves callsList before the broadcast, but call was read first, so the
			// broadcast still carries the disconnected state.
			synchronized (callsList) {
				callsList.remove(callId);
			}
			// the stack gives the id to a later call: its digits must not go out there
			synchronized (dispatcher.pendingDtmf) {
				dispatcher.pendingDtmf.remove(callId);
			}
		}
		broadcastCallState(call);
	}

	@Override
	public void on_call_media_state(int callId) {
		// Only calls the stack describes or already tracks get the ZRTP task; unlike
		// on_call_state, nothing is broadcast here.
		if (updateCallInfo(callId) != null) {
			dispatcher.service.getTaskQueue().post(new ZrtpInfoUpdateTask(this, callId));
		}
	}

	@Override
	public void on_pager_status(int callId, String to, String body, int status, String reason) {
		Logger.info(TAG, "MESSAGE to " + to + ": " + status + " " + reason);
		boolean resent;
		synchronized (dispatcher.resentBodies) {
			// remove reports whether this text was recorded as a resend and drops that record, so
			// a later status for the same text is treated as a first send.
			resent = dispatcher.resentBodies.remove(body);
		}
		// Sent for every status, success or failure.
		Intent code = new Intent("ACTION_SET_SIP_RESPONSE_CODE");
		code.putExtra("sendMsg", body);
		code.putExtra("statusCode", status);
		dispatcher.service.sendBroadcast(code);
		// Only exactly 200 counts as sent; any other code, other 2xx ones included, ends in
		// message_send_fail.
		if (status == 200) {
			Intent sent = new Intent("action_sip_message_send_succ");
			sent.putExtra("sender", to);
			// For a resent body the success intent carries only the recipient.
			if (!resent) {
				sent.putExtra("body", body);
			}
			dispatcher.service.sendBroadcast(sent);
			Intent received = new Intent("com.service.MESSAGE_RECEIVED_STATUS");
			received.putExtra("sender", to);
			received.putExtra("status", "PJSIP_SC_OK");
			received.putExtra("date", String.valueOf(System.currentTimeMillis()));
			dispatcher.service.sendBroadcast(received);
		} else {
			Intent failed = new Intent("message_send_fail");
			failed.putExtra("body", body);
			dispatcher.service.sendBroadcast(failed);
		}
	}

	@Override
	public void on_pager(int callId, String from, final String to, final String contact, String mimeType, final String body) {
		final long now = System.currentTimeMillis();
		Intent parse = new Intent("emicall_parse_action");
		parse.putExtra("body", body);
		parse.putExtra("from", from);
		parse.putExtra("to", to);
		parse.putExtra("id", contact);
		parse.putExtra("time", now);
		final SipProfile account = EmiCallApplication.getCurrentSipProfile();
		// With no current profile the server XML is not parsed, but the parse broadcast below
		// still goes out, only without the account extra.
		if (account != null) {
			parse.putExtra("account", account);
			// the service side stores what the server sends (chats, group notices, receipts,
			// history, call logs); it takes the sender's host[:port] as "<host:port>"
			final String fromDomain = "<" + from.replaceAll("^.*?<?sips?:(?:[^@>]*@)?([^;>]*).*$", "$1") + ">";
			// Parsing runs on the service thread, with every value it needs captured as a final.
			dispatcher.service.getTaskQueue().post(new SipService.ServiceTask() {
				@Override
				protected void execute() {
					GroupXmlUtils.parseServerXmlMessage(body, fromDomain, to, contact, dispatcher.service, account);
				}
			});
		}
		dispatcher.service.sendBroadcast(parse);
	}

	// ---- sessions ----

	SipCallSession findCallSession(int callId) {
		synchronized (callsList) {
			return callsList.get(callId);
		}
	}

	/**
	 * The copies are made under the lock, so callers can read them without holding callsList.
	 */
	SipCallSession[] getCalls() {
		synchronized (callsList) {
			List<SipCallSession> copies = new ArrayList<SipCallSession>();
			for (SipCallSession s : callsList.values()) {
				copies.add(s.copy());
			}
			return copies.toArray(new SipCallSession[copies.size()]);
		}
	}

	/** State of the most advanced call in progress, 0 when there is none. */
	int currentCallState() {
		int state = 0;
		synchronized (callsList) {
			for (SipCallSession s : callsList.values()) {
				// Compares the raw pjsua state numbers, so the most advanced call is simply the
				// one whose state number is highest.
				state = Math.max(state, s.getCallState());
			}
		}
		return state;
	}

	private boolean hasOtherCall(int callId) {
		synchronized (callsList) {
			for (Integer id : callsList.keySet()) {
				// id is unboxed here, so ids are compared by value.
				if (id != callId) {
					return true;
				}
			}
		}
		return false;
	}

	/** Reads the call from the stack into its session. */
	private SipCallSession updateCallInfo(int callId) {
		pjsua_call_info info = new pjsua_call_info();
		// When the stack has no info, the last known session is returned unchanged, or null if the
		// id was never seen.
		if (pjsua.call_get_info(callId, info) != pjsuaConstants.PJ_SUCCESS) {
			return findCallSession(callId);
		}
		synchronized (callsList) {
			SipCallSession s = callsList.get(callId);
			// The first sight of an id creates its session; in this class this is the only way a
			// call enters callsList.
			if (s == null) {
				s = new SipCallSession(callId);
				callsList.put(callId, s);
			}
			s.setCallState(info.getState().swigValue());
			s.setAccountId(dispatcher.getAccountDbId(info.getAcc_id()));
			s.setRemoteUri(info.getRemote_info());
			s.setRemoteContact(info.getRemote_contact());
			s.setLastStatusCode(info.getLast_status());
			s.setStatusText(info.getLast_status_text());
			s.setIncoming(info.getRole() == pjsua_call_info.PJSIP_ROLE_UAS);
			s.setMediaStatus(info.getMedia_status());
			// Set only once and back-dated by the stack's connect duration in seconds: confirmed
			// for 4 s with now at 100000 ms gives 96000.
			if (s.getCallState() == SipCallSession.STATE_CONFIRMED && s.getConnectStart() == 0) {
				s.setConnectStart(System.currentTimeMillis() - info.getConnect_duration() * 1000);
			}
			return s;
		}
	}

	private void broadcastCallState(SipCallSession call) {
		Intent intent = new Intent("com.service.CALL_CHANGED");
		intent.putExtra("call_info", call.copy());
		dispatcher.service.sendBroadcast(intent);
	}

	/** "1001" of "<sip:1001@host:port>". */
	static String userOf(String uri) {
		// A URI with no angle brackets works too: sips:1001@host gives 1001, and sip:1001 with no
		// @ gives 1001 as well.
		String s = uri.replaceFirst("^[^<]*<", "").replace(">", "").replaceFirst("^sips?:", "");
		int at = s.indexOf('@');
		return at >= 0 ? s.substring(0, at) : s;
	}
}
