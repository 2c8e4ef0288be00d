/*
 * Runs SipService under Robolectric and reaches its jobs through the app's screens: splash
 * start-up, incoming calls, chat messages, logout and quit. Before each test the first-run flag is
 * cleared, an 8002 account is inserted through the account URI, and the application reloads its
 * profiles. startService builds the service and maps both forms of the binding intent to its
 * binder, so screens that bind reach this instance. idle drains the service's task-queue looper
 * and the main looper twice each. After each test the service is destroyed and the main looper
 * drained.
 */
package com.obvaren.emicall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.ui.EmiSipHome;
import com.obvaren.emicall.ui.InCallActivity;
import com.obvaren.emicall.ui.SplashActivity;
import com.obvaren.emicall.ui.messages.MessageActivity;
import com.obvaren.emicall.ui.messages.MessageListFragment;
import com.obvaren.emicall.ui.prefs.PrefsMainActivity;
import com.obvaren.emicall.ui.wizards.SignedIn;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerStatusHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The SIP service's jobs as the app's screens reach them, with an account saved as the registration saves it. */
@RunWith(RobolectricTestRunner.class)
public class SipJobsTest {
	private EmiCallApplication app;
	private long accountId;
	private ServiceController<SipService> controller;

	@Before
	public void savedAccount() {
		app = (EmiCallApplication) RuntimeEnvironment.getApplication();
		new PreferenceStore(app).put("namsip_first_run", false);
		SipProfile account = new SipProfile();
		account.username = "8002";
		account.password = "pw8002";
		account.server = "sip:127.0.0.1:5060";
		// The row id from the insert URI is used for the status and active checks, and its int
		// cast becomes the profile id for getProfileState.
		accountId = android.content.ContentUris.parseId(
				app.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues()));
		app.reloadSipProfile();
	}

	@After
	public void stopService() {
		if (controller != null) {
			controller.destroy();
		}
		// Draining after destroy lets shutdown work run inside this test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splash_startsTheService_movesOnWhenTheAccountRegisters_statusOnline() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The service start that the splash screen asked for is the one that gets built.
		startService(nextServiceStart());

		// the registration moved the screen on, not its 5 s timer
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The registration is expected to send the splash to the dialer action and to finish the
		// splash.
		assertEquals("com.phone.action.DIALER", next.getAction());
		assertTrue(splash.isFinishing());
		assertEquals(R.drawable.ico_status_on, ServerStatusHelper.getAccountStatus(app, accountId).iconRes);
	}

	@Test
	public void incomingCall_opensTheInCallScreen_answerConnects() throws Exception {
		SipService2 api = runningService();
		InCallActivity screen = incomingCall();
		screen.findViewById(R.id.accept_invite).performClick();
		idle();
		// After accept, the first session is expected to be confirmed.
		assertEquals(SipCallSession.STATE_CONFIRMED, api.getAllSessions()[0].getCallState());
	}

	@Test
	public void incomingCall_rejectedOnTheInCallScreen_endsDeclined() throws Exception {
		SipService2 api = runningService();
		InCallActivity screen = incomingCall();
		screen.findViewById(R.id.decline_invite).performClick();
		idle();
		SipCallSession last = lastCallState();
		assertEquals(SipCallSession.STATE_DISCONNECTED, last.getCallState());
		// 603 is the SIP Decline status the rejected call is expected to end with; afterwards no
		// session remains.
		assertEquals(603, last.getStatusCode());
		assertEquals(0, api.getAllSessions().length);
	}

	@Test
	public void chatMessage_fromTheChatScreen_leavesThroughTheService_andIsReportedSent() throws Exception {
		runningService();
		com.obvaren.emicall.models.ContactItem peer = new com.obvaren.emicall.models.ContactItem();
		peer.number = "8004";
		peer.displayname = "Zhang Wei";
		peer.n_esnhead = com.obvaren.emicall.utils.UserSession.getInstance().getEsnHead();
		com.obvaren.emicall.db.DBHelper db = com.obvaren.emicall.db.DBHelper.getInstance();
		// The peer is written inside a transaction before the chat screen opens, with the current
		// session's esn head.
		db.openTransaction();
		db.insertWebContacts(java.util.Collections.singletonList(peer));
		db.commitTransaction();
		db.closeDatabase();
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)
				.putExtra("sender", "sip:8004@127.0.0.1").putExtra(MessageListFragment.IS_NOTIFY_MESSAGE, false)).setup().get();
		idle();
		((android.widget.TextView) chat.findViewById(R.id.et_message_content)).setText("see you at 3");
		chat.findViewById(R.id.txt_send).performClick();
		idle();
		// The stub's last sent entry is read; index 0 holds the destination and index 2 the body.
		String[] sent = pjsua.sent_messages().get(pjsua.sent_messages().size() - 1);
		assertTrue(sent[0], sent[0].startsWith("sip:8004_"));
		assertTrue(sent[2].contains("see you at 3"));
		Intent ok = null;
		// Later matches overwrite earlier ones, so the last success broadcast is the one compared.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("action_sip_message_send_succ".equals(i.getAction())) {
				ok = i;
			}
		}
		assertEquals(sent[2], ok.getStringExtra("body"));
	}

	@Test
	public void logout_unregisters_andStopsTheService() throws Exception {
		runningService();
		assertTrue(app.isAccountActive(accountId));
		PrefsMainActivity prefs = Robolectric.buildActivity(PrefsMainActivity.class).setup().get();
		prefs.findViewById(R.id.account_set_clear_data_relativelayout).performClick();
		// Confirming the dialog performs the clear-data logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		waitForSelfStop();
		assertFalse(app.isAccountActive(accountId));
	}

	@Test
	public void quit_fromTheMeTab_unregisters_andStopsTheService() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		startService(nextServiceStart());
		Intent dialer = shadowOf(splash.get()).getNextStartedActivity();
		// the finished splash goes away; the user stays a while on the main screen
		splash.pause().stop().destroy();
		EmiSipHome home = Robolectric.buildActivity(EmiSipHome.class, dialer).setup().get();
		// Three seconds of main-looper time pass before the account is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		idle();
		assertTrue(app.isAccountActive(accountId));

		home.findViewById(R.id.iv_tab_me).performClick();
		idle();
		home.findViewById(R.id.quit_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		waitForSelfStop();
		assertFalse(app.isAccountActive(accountId));
	}

	// ---- helpers ----

	/** Waits until the SIP service has stopped itself. */
	private void waitForSelfStop() throws Exception {
		SignedIn.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll drains both loopers first, so the stop can happen between checks.
				idle();
				return shadowOf(controller.get()).isStoppedBySelf() ? Boolean.TRUE : null;
			}
		});
	}

	/** The next start of the SIP service the app asked for (waits up to 60 s). */
	private Intent nextServiceStart() throws Exception {
		return SignedIn.waitFor(new Callable<Intent>() {
			public Intent call() {
				// Queued starts are drained and other actions are skipped; null is returned when
				// none matches yet.
				for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
					if ("com.obvaren.emicall.service.SipService".equals(i.getAction())) {
						return i;
					}
				}
				return null;
			}
		});
	}

	/** Starts the SIP service as the app starts it and makes the screens' bindings reach it. */
	private SipService2 runningService() {
		Intent start = new Intent("com.obvaren.emicall.service.SipService").setPackage(app.getPackageName());
		// The extra names EmiSipHome as the outgoing activity component.
		start.putExtra("outgoing_activity", new ComponentName(app, "com.obvaren.emicall.ui.EmiSipHome"));
		return startService(start);
	}

	private SipService2 startService(Intent start) {
		controller = Robolectric.buildService(SipService.class, start).create().startCommand(0, 1);
		SipService service = controller.get();
		android.os.IBinder binder = service.onBind(start);
		ComponentName name = new ComponentName(app, SipService.class);
		// The implicit and explicit binding intents both resolve to the same component and binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.obvaren.emicall.service.SipService").setPackage(app.getPackageName()), name, binder);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SipService.class), name, binder);
		idle();
		return SipService2.Stub.asInterface(binder);
	}

	/** A call from 8004 comes in through the stack; the service opens the in-call screen. */
	private InCallActivity incomingCall() throws Exception {
		// The stack account id comes from the profile state of the saved account.
		int stackId = SipService2.Stub.asInterface(controller.get().onBind(new Intent()))
				.getProfileState((int) accountId).getPjsuaId();
		// The stub stack raises a call from 8004 on that account, and the service is then expected
		// to start the in-call action.
		pjsua.incoming_call(stackId, "<sip:8004_000003e9@127.0.0.1>");
		idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("com.obvaren.emicall.phone.action.INCALL", opened.getAction());
		InCallActivity screen = Robolectric.buildActivity(InCallActivity.class, opened).setup().get();
		idle();
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.incoming_call).getVisibility());
		return screen;
	}

	private SipCallSession lastCallState() {
		List<Intent> changes = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.service.CALL_CHANGED".equals(i.getAction())) {
				changes.add(i);
			}
		}
		// Takes the call info of the last CALL_CHANGED broadcast; an empty list throws
		// IndexOutOfBoundsException.
		return changes.get(changes.size() - 1).getParcelableExtra("call_info");
	}

	private void idle() {
		if (controller != null) {
			// Two passes in the order service queue, main, service queue, main run work that each
			// looper posts to the other.
			shadowOf(controller.get().getTaskQueue().getLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (controller != null) {
			shadowOf(controller.get().getTaskQueue().getLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
