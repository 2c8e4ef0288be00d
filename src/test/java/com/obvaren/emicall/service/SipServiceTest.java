/*
 * Runs the SIP service with one saved account under Robolectric and checks an outgoing call and an
 * incoming chat message end to end. Each test first inserts a profile through the content
 * resolver, registers the agent's receiver and starts the service. It then talks to the service
 * only through the binder interface wrapped from onBind. Work posted by the service only runs when
 * idle() drains its task-queue looper and then the main looper, so every step is followed by
 * idle() before its effects are asserted. Effects are read back from the broadcasts recorded by
 * the application's shadow, from the pjsua stack and from the message table.
 */
package com.obvaren.emicall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.api.SipService2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The SIP service with a saved account, driven through its binder and its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {

	/**
	 * The application every content query, receiver and recorded broadcast goes through.
	 */
	private EmiCallApplication app;
	private ServiceController<SipService> controller;
	private SipService service;
	private SipService2 api;
	/**
	 * Row id of the profile inserted in setup; the binder calls take it cast to int.
	 */
	private long accountId;

	@Before
	public void startServiceWithSavedAccount() throws Exception {
		app = (EmiCallApplication) RuntimeEnvironment.getApplication();
		SipProfile p = new SipProfile();
		p.username = "1001_000000ff";
		p.data = "secret";
		p.reg_uri = "sip:127.0.0.1:5060";
		p.acc_id = "<sip:1001_000000ff@127.0.0.1>";
		// The insert returns the new row's URI, and parseId takes its trailing id, which then
		// names the account in every API call.
		accountId = ContentUris.parseId(app.getContentResolver().insert(SipProfile.ACCOUNT_URI, p.getDbContentValues()));

		// the agent listens as EmiCallAgent.init registers it
		EmiCallAgent agent = EmiCallAgent.getInstance();
		// Both fields are filled by hand because the agent is taken from getInstance without being
		// initialised here.
		agent.app = app;
		agent.context = app;
		app.registerReceiver(new AgentReceiver(agent),
				new android.content.IntentFilter("com.service.REGISTRATION_CHANGED"));

		Intent start = new Intent("com.obvaren.emicall.service.SipService");
		start.putExtra("outgoing_activity", new ComponentName(app, "com.obvaren.emicall.ui.EmiSipHome"));
		// create() then startCommand(0, 1) runs the service's onCreate and onStartCommand with the
		// start intent, in that order, before it is bound.
		controller = Robolectric.buildService(SipService.class, start).create().startCommand(0, 1);
		service = controller.get();
		// The service is bound in-process, so asInterface wraps its own binder and every API call
		// runs in this test thread.
		api = SipService2.Stub.asInterface(service.onBind(start));
		// Drains whatever start-up work was posted, so each test begins with the account already
		// set up.
		idle();
	}

	@After
	public void stop() {
		// Destroying the service before draining the main looper lets the callbacks posted during
		// shutdown run within this test.
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The service's own looper is drained first, so the broadcasts its tasks send are waiting on
	 * the main looper when that one is drained.
	 */
	private void idle() {
		shadowOf(service.getTaskQueue().getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps only the recorded broadcasts with the given action, in the order they were sent.
	 */
	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	/**
	 * The call state carried by each call-change broadcast, in broadcast order.
	 */
	private List<Integer> callStates() {
		List<Integer> states = new ArrayList<Integer>();
		for (Intent i : broadcasts("com.service.CALL_CHANGED")) {
			states.add(((SipCallSession) i.getParcelableExtra("call_info")).getCallState());
		}
		return states;
	}

	@Test
	public void outgoingCall_goesCallingToConfirmed_keysReachTheCall_hangUpEndsIt() throws Exception {
		api.makeRoomCall("conf", "1002_000000ff", (int) accountId);
		idle();
		// The first three call-change broadcasts must carry the states 1, 3 and 5, in that order.
		assertEquals(java.util.Arrays.asList(1, 3, 5), callStates().subList(0, 3));
		SipCallSession call = api.getAllSessions()[0];
		assertEquals(accountId, call.getAccountId());

		// The digit from KEYCODE_5 and the "#" passed through setHeader both reach the call, so
		// the stack reports "5#" for it.
		api.sendDtmf(call.getCallId(), KeyEvent.KEYCODE_5);
		api.setHeader(call.getCallId(), "#", 4);
		api.setMicrophoneMute(true);
		idle();
		assertEquals("5#", pjsua.call_get_dtmf(call.getCallId()));
		// After the microphone is muted, the level read from the stack must be exactly zero.
		assertEquals(0f, pjsua.get_rx_level(), 0f);

		api.hangup(call.getCallId(), 0);
		idle();
		List<Intent> changes = broadcasts("com.service.CALL_CHANGED");
		SipCallSession last = changes.get(changes.size() - 1).getParcelableExtra("call_info");
		// Hanging up ends with a broadcast in state 6, and the service then keeps no sessions.
		assertEquals(6, last.getCallState());
		assertEquals(0, api.getAllSessions().length);
	}

	@Test
	public void incomingChatMessage_isStoredUnreadUnderThePeer() throws Exception {
		com.obvaren.emicall.web.WebURlUtil.getInstance().setUserName("1001");
		// The message is injected on the account's stack id, not its database id. Its k attribute
		// of 205 is the resource_id the query below looks up.
		pjsua.incoming_message(stackId(), "<sip:1002_000000ff@127.0.0.1:5060>", "text/plain",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><m u=\"1002_000000ff\" g=\"g_1001_1002\" t=\"0\""
						+ " r=\"1001\" v=\"1\" s=\"1700000000\" k=\"205\" l=\"204\"><t>see you at 3</t></m>");
		idle();
		android.database.Cursor row = app.getContentResolver().query(com.obvaren.emicall.api.ChatMessage.MESSAGES_URI,
				new String[] { "sender", "body", "date", "read" }, "resource_id = ?", new String[] { "205" }, null);
		assertTrue(row.moveToFirst());
		assertEquals("sip:1002@127.0.0.1", row.getString(0));
		assertEquals("see you at 3", row.getString(1));
		// The s attribute 1700000000 is in seconds, and the row stores it times 1000 as
		// milliseconds.
		assertEquals(1700000000000L, row.getLong(2));
		assertEquals(0, row.getInt(3));
		// Read 0 marks the message unread, and a count of 1 means it was stored once.
		assertEquals(1, row.getCount());
		row.close();
		assertEquals("sip:1002@127.0.0.1", broadcasts("com.service.MESSAGE_RECEIVED").get(0).getStringExtra("sender"));
	}

	/** The stack id of the saved account. */
	private int stackId() throws Exception {
		// Asks the service for the account's state and returns the id the native stack gave it,
		// which differs from the row id.
		return api.getProfileState((int) accountId).getPjsuaId();
	}
}
