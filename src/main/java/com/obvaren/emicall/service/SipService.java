package com.obvaren.emicall.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.api.ISipService;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipProfileState;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.service.receiver.DynamicReceiver;
import com.obvaren.emicall.service.receiver.SipServicePolling;
import com.obvaren.emicall.sipevents.SipDispatcher;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.FloatView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * The SIP service: runs the SIP stack (pjsua) for the saved account, registers it, places and
 * answers calls and sends SIP MESSAGEs. Started and bound by action
 * com.obvaren.emicall.service.SipService (extra outgoing_activity: the screen that needs it). All
 * stack work runs on one thread ("SipService"), as tasks (ServiceTask) posted to getTaskQueue() or
 * getExecutor(). It reports through broadcasts: com.service.REGISTRATION_CHANGED,
 * com.service.CALL_CHANGED (extra call_info), com.phone.action.INCOMING_CALL,
 * com.obvaren.emicall.action.CALL_FAILED, action_sip_message_send_succ,
 * ACTION_SET_SIP_RESPONSE_CODE, com.service.MESSAGE_RECEIVED_STATUS, emicall_parse_action.
 */
public class SipService extends Service {

	private static final String TAG = "SipService";

	/** The running service (the static senders need it), null while none runs. */
	static SipService instance;

	/** Told about GSM (native phone) state changes together with the SIP call state. */
	public interface GsmStateListener {
		void onGsmStateChanged(int state, String number, int callStatus);
	}

	public static GsmStateListener gsmStateListener;

	/** A unit of stack work, run on the service thread. */
	public static abstract class ServiceTask implements Runnable {
		protected abstract void execute();

		/**
		 * A failing task is logged and swallowed, so one RuntimeException does not end the service
		 * thread or the tasks queued behind it.
		 */
		@Override
		public final void run() {
			try {
				execute();
			} catch (RuntimeException e) {
				Logger.errorWithThrowable(TAG, "Task failed", e);
			}
		}
	}

	public static class SipServiceException extends Exception {
		private static final long serialVersionUID = 1L;

		public SipServiceException(String message) {
			super(message);
		}
	}

	/** What the service knows of the SIP call while the GSM side changes (state of the current call, 0 none). */
	static class ServiceState {
		int callStatus;
	}

	/** Periodic account refresh from the web server. */
	static class RefreshTimer {
		final SipService service;

		RefreshTimer(SipService service) {
			this.service = service;
		}
	}

	/** The queue of the service thread. */
	public static final class TaskQueue implements Executor {
		final Handler handler;

		/**
		 * Every handler on this looper runs on the single service thread, which keeps the stack
		 * calls serial.
		 */
		TaskQueue(Looper looper) {
			handler = new Handler(looper);
		}

		public void post(ServiceTask task) {
			handler.post(task);
		}

		@Override
		public void execute(Runnable command) {
			// Plain Runnables are posted unwrapped, so ServiceTask's catch does not cover their
			// exceptions.
			handler.post(command);
		}

		public Looper getLooper() {
			return handler.getLooper();
		}
	}

	/** The enterprise display prefix put before short numbers ("8-1001"). */
	static final class AccountInfo {
		final PreferenceStore prefs;

		AccountInfo(PreferenceStore prefs) {
			this.prefs = prefs;
		}

		String getNumberPrefix() {
			// Empty when no prefix is stored.
			return prefs.getString("esndisplay", "");
		}
	}

	/** Account refresh period. */
	private static final long REFRESH_PERIOD = 6 * 60 * 60 * 1000L;

	PreferenceStore prefs;
	AccountInfo accountInfo;
	/**
	 * Volatile because the main thread, the service thread and timer threads all read and write
	 * these flags.
	 */
	public volatile boolean quitting = false;
	/**
	 * onRefreshTimer and shouldPoll both wait for this, so a new refresh does not start while one
	 * is still running.
	 */
	volatile boolean accountRefreshFinished = true;
	volatile long lastAccountRefreshTime = 0L;
	FloatView floatWindow;
	private ContactItem callingContact;
	final ServiceState serviceState = new ServiceState();

	private HandlerThread thread;
	private TaskQueue taskQueue;
	SipDispatcher dispatcher;
	private ActionReceiver actionReceiver;
	private DynamicReceiver dynamicReceiver;
	private SipServicePolling polling;
	private Timer refreshTimer;
	/**
	 * Each screen that needs the service appears once; the list is guarded by its own lock.
	 */
	private final List<ComponentName> activitiesForOutgoing = new ArrayList<ComponentName>();
	private final SipBinder binder = new SipBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(TAG, "Create SIP Service");
		prefs = new PreferenceStore(this);
		accountInfo = new AccountInfo(prefs);
		thread = new HandlerThread("SipService");
		thread.start();
		// getLooper needs the thread to be started already, hence the start call on the line
		// before.
		taskQueue = new TaskQueue(thread.getLooper());
		dispatcher = new SipDispatcher(this);
		// instance is set only after the queue and dispatcher exist, so the static senders never
		// see a half-built service.
		instance = this;

		actionReceiver = new ActionReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.service.ACTION_OUTGOING_UNREGISTER");
		filter.addAction("com.obvaren.emicall.action.switch");
		filter.addAction("com.service.ACTION_DEFER_OUTGOING_UNREGISTER");
		filter.addAction("delete_action");
		filter.addAction("account_log_out");
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("calling_contact");
		filter.addAction("float_calling_window");
		registerReceiver(actionReceiver, filter);

		dynamicReceiver = new DynamicReceiver(this);
		registerReceiver(dynamicReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		polling = new SipServicePolling(this);
		polling.start();
		refreshTimer = new Timer("SipServiceRefresh", true);
		// The first refresh comes after six hours (21,600,000 ms), then one every six hours.
		refreshTimer.schedule(new RefreshTimerTask(new RefreshTimer(this)), REFRESH_PERIOD, REFRESH_PERIOD);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			ComponentName outgoing = intent.getParcelableExtra("outgoing_activity");
			if (outgoing != null) {
				// Records that this screen needs the service; unregisterForOutgoing may stop the
				// service once no screen does.
				registerForOutgoing(outgoing);
			}
		}
		// A new start undoes an earlier quit, so StartTask is allowed to run.
		quitting = false;
		// After a quit or with no network, the stack stays down, yet START_STICKY keeps the
		// service itself.
		if (isConnectivityValid()) {
			getTaskQueue().post(new StartTask());
		} else {
			Logger.info(TAG, "No connectivity or quit: the stack is not started");
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding starts the stack too, because a client may bind without sending a start command.
		if (isConnectivityValid()) {
			getTaskQueue().post(new StartTask());
		}
		return binder;
	}

	@Override
	public void onDestroy() {
		Logger.info(TAG, "Destroy SIP Service");
		// Set first, so a StartTask still in the queue does not bring the stack back up.
		quitting = true;
		try {
			unregisterReceiver(actionReceiver);
			unregisterReceiver(dynamicReceiver);
		} catch (IllegalArgumentException e) {
			Logger.warn(TAG, "Receiver already unregistered");
		}
		SipServicePolling.stop();
		dynamicReceiver.stopMonitoring();
		refreshTimer.cancel();
		final SipDispatcher d = dispatcher;
		taskQueue.post(new ServiceTask() {
			@Override
			protected void execute() {
				d.stopStack();
			}
		});
		// quitSafely lets the queued stopStack task run before the looper ends.
		thread.quitSafely();
		// The wait is at most 2000 ms; if stopping takes longer, destruction goes on with the
		// thread still running.
		try {
			// the stack is global: it must be down before another service instance starts it
			thread.join(2000L);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
		// instance is cleared only if no newer service has replaced it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Starts the stack and adds the saved accounts (no-op once they are in). */
	final class StartTask extends ServiceTask {
		@Override
		protected void execute() {
			// quitting is checked again on the service thread, since it may have changed after the
			// task was posted.
			if (!quitting && dispatcher.startStack()) {
				dispatcher.addAllAccounts();
			}
		}
	}

	public Executor getExecutor() {
		return taskQueue;
	}

	public TaskQueue getTaskQueue() {
		return taskQueue;
	}

	// ---- outgoing activities ----

	final void registerForOutgoing(ComponentName activity) {
		// The lock pairs with unregisterForOutgoing, which also runs on the service thread when
		// deferred.
		synchronized (activitiesForOutgoing) {
			if (!activitiesForOutgoing.contains(activity)) {
				activitiesForOutgoing.add(activity);
			}
		}
	}

	/** The screen no longer needs the service; once none does and the user quit, the service stops. */
	final void unregisterForOutgoing(ComponentName activity) {
		boolean last;
		synchronized (activitiesForOutgoing) {
			activitiesForOutgoing.remove(activity);
			last = activitiesForOutgoing.isEmpty();
		}
		// The service stops only when no screen is left and isConnectivityValid is false, meaning
		// the user quit or there is no network.
		if (last && !isConnectivityValid()) {
			cleanStop();
		}
	}

	final void deferUnregisterForOutgoing(final ComponentName activity) {
		// Runs 2000 ms later on the service thread; a screen that registers in the meantime keeps
		// the list from being empty.
		taskQueue.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				unregisterForOutgoing(activity);
			}
		}, 2000L);
	}

	/** Unregisters, takes the stack down and stops the service. */
	final void cleanStop() {
		Logger.info(TAG, "Clean stop of the SIP service");
		// Set before posting, so StartTasks that are already queued skip.
		quitting = true;
		taskQueue.post(new ServiceTask() {
			@Override
			protected void execute() {
				logOut();
				dispatcher.stopStack();
			}
		});
		// stopSelf is called at once. The queued logout and stack stop still run first on the
		// service thread, and onDestroy then queues another stopStack after them.
		stopSelf();
	}

	/** Takes every account out of the stack; without a stack there is nothing to unregister. */
	final void logOut() {
		try {
			// logOutAccount throws when no dispatcher exists; that case is only logged.
			logOutAccount(this);
		} catch (SipServiceException e) {
			Logger.warn(TAG, e.getMessage());
		}
	}

	// ---- state ----

	/** The user did not quit and a network is up. */
	public boolean isConnectivityValid() {
		// A quit wins over any network.
		if (prefs.getBoolean("has_been_quit", false)) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** A saved account should be registered but is not. */
	public boolean needsRestart() {
		if (quitting || !isConnectivityValid() || EmiCallApplication.getCurrentSipProfile() == null) {
			return false;
		}
		SipProfileState state = dispatcher.getRegistrationState(EmiCallApplication.getCurrentSipProfile());
		// A missing state counts as not registered.
		return state == null || !state.isValidForCall();
	}

	/** Takes the accounts out of the stack and adds them again (fresh registration). */
	public void restart() {
		taskQueue.post(new ServiceTask() {
			@Override
			protected void execute() {
				Logger.info(TAG, "Restart the SIP accounts");
				// Accounts are removed even while quitting, and they are added back only when not
				// quitting and the stack starts.
				dispatcher.removeAllAccounts();
				if (!quitting && dispatcher.startStack()) {
					dispatcher.addAllAccounts();
				}
			}
		});
	}

	/** Whether to reload the accounts after a web refresh of the profile. */
	public boolean shouldPoll() {
		return !quitting && accountRefreshFinished && isConnectivityValid();
	}

	/** Reloads the accounts from the database into the stack. */
	/** The native phone rings. */
	final void onGsmRinging(String number) {
		// The SIP call state is read on the caller's thread and handed to the task together with
		// the GSM state, 1 here and 0 when idle.
		serviceState.callStatus = dispatcher.currentCallState();
		taskQueue.post(new GsmStateTask(serviceState, 1, number));
	}

	/** The native phone is idle again. */
	final void onGsmIdle() {
		serviceState.callStatus = dispatcher.currentCallState();
		taskQueue.post(new GsmStateTask(serviceState, 0, null));
	}

	/** Refreshes the account from the web server (RefreshTimer). */
	static void onRefreshTimer(SipService service) {
		// Skipped while quitting, while a refresh is still running, or when there is no current
		// profile.
		if (service.quitting || !service.accountRefreshFinished
				|| EmiCallApplication.getCurrentSipProfile() == null) {
			return;
		}
		// The update runs on the service thread, not on the timer's thread.
		service.getExecutor().execute(new ProfileUpdateTask(service, EmiCallApplication.getCurrentSipProfile().id));
	}

	// ---- float window with the calling contact ----

	final void setCallingContact(ContactItem contact) {
		callingContact = contact;
		// Only an existing window is rebound; showFloatWindow uses the stored contact later.
		if (floatWindow != null && contact != null) {
			floatWindow.bindContact((EmiCallApplication) getApplicationContext(), contact);
		}
	}

	final void showFloatWindow() {
		// There is nothing to show until a calling contact is set.
		if (callingContact == null) {
			return;
		}
		EmiCallApplication app = (EmiCallApplication) getApplicationContext();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		if (floatWindow == null) {
			floatWindow = new FloatView(this);
			floatWindow.bindContact(app, callingContact);
			// These params come from the application object and are changed in place.
			WindowManager.LayoutParams lp = app.getLayoutParams();
			// A system-alert window lies over other apps and needs the draw-over-apps permission.
			// NOT_FOCUSABLE leaves key input to the window below.
			lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// The view is added only once; later calls rebind it and make it visible again.
			wm.addView(floatWindow.getView(), lp);
		} else {
			floatWindow.bindContact(app, callingContact);
			floatWindow.getView().setVisibility(android.view.View.VISIBLE);
		}
	}

	// ---- static senders ----

	/** Takes every account out of the stack (unregistering it). */
	static void logOutAccount(SipService service) throws SipServiceException {
		// Throws instead of doing nothing, so logOut can log that no service is running.
		if (service == null || service.dispatcher == null) {
			throw new SipServiceException("SIP service not running");
		}
		service.dispatcher.removeAllAccounts();
	}

	/** Sends an order XML to the server from the stack account accId (as the stack numbers it). */
	public static void sendXml(String xml, int accId) {
		// instance is read once into a local, so an onDestroy that clears it cannot null it
		// between the check and the use.
		SipService s = instance;
		if (s != null) {
			// accId is the stack's account number; getAccountDbId turns it into the database id
			// that sendToServer takes.
			s.dispatcher.sendToServer(xml, s.dispatcher.getAccountDbId(accId));
		}
	}

	/** Sends a MESSAGE to the given SIP URI from the current account. */
	public static void sendXmlMessage(String xml, String sipUri) {
		SipService s = instance;
		// Without a current profile, nothing is sent.
		if (s != null && EmiCallApplication.getCurrentSipProfile() != null) {
			s.dispatcher.sendMessage(sipUri, xml, EmiCallApplication.getCurrentSipProfile().id, false);
		}
	}

	/** Sends an order XML to the server from the account with this database id. */
	public static void sendRequest(String xml, long accountId) {
		SipService s = instance;
		if (s != null) {
			s.dispatcher.sendToServer(xml, accountId);
		}
	}

	// ---- binder ----

	/** Key code (android.view.KeyEvent) to DTMF digit. */
	static char keyToDtmf(int keyCode) {
		// KEYCODE_0 to KEYCODE_9 are 7 to 16, so for example 12 gives '0' + 5 = '5'. 17 is
		// KEYCODE_STAR and 18 is KEYCODE_POUND.
		if (keyCode >= 7 && keyCode <= 16) {
			return (char) ('0' + keyCode - 7);
		}
		if (keyCode == 17) {
			return '*';
		}
		if (keyCode == 18) {
			return '#';
		}
		// 0 means the key has no DTMF digit; sendDtmf drops such keys.
		return 0;
	}

	final class SipBinder extends SipService2.Stub implements ISipService {

		@Override
		public int getVersion() {
			return 4000;
		}

		@Override
		public SipCallSession[] getAllSessions() {
			// Called directly on the caller's thread rather than posted, like getProfileState and
			// getMediaState.
			return dispatcher.getCalls();
		}

		@Override
		public void makeCall(final String sipUri, final int accountId) {
			// Posted, so the call returns at once and the stack is touched only on the service
			// thread; every method below follows this pattern.
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.makeCall(sipUri, accountId);
				}
			});
		}

		@Override
		public void makeRoomCall(final String prefix, final String callee, final int accountId) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.makeRoomCall(prefix, callee, accountId);
				}
			});
		}

		@Override
		public void callNumber(final String callee, final int accountId) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					// The number becomes a SIP URI for this account on the service thread.
					dispatcher.makeCall(dispatcher.toSipUri(callee, accountId), accountId);
				}
			});
		}

		@Override
		public void answer(final int callId, final int code) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.answerCall(callId, code);
				}
			});
		}

		@Override
		public void hangup(final int callId, final int code) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.hangup(callId, code);
				}
			});
		}

		@Override
		public void sendDtmf(final int callId, final int keyCode) {
			// The key is mapped before posting, so a key with no digit never creates a task.
			final char digit = keyToDtmf(keyCode);
			if (digit == 0) {
				return;
			}
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.sendDtmf(callId, String.valueOf(digit));
				}
			});
		}

		@Override
		public void setHeader(final int callId, final String value, final int type) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.sendCallCommand(callId, value, type);
				}
			});
		}

		@Override
		public void inviteToCall(int callId, String number) {
			// An invite is call command type 1, sent through setHeader.
			setHeader(callId, number, 1);
		}

		@Override
		public void setMicrophoneMute(final boolean mute) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.setMicrophoneMute(mute);
				}
			});
		}

		@Override
		public void setSpeakerOn(final boolean on) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.audioRouter.setSpeakerOn(on);
				}
			});
		}

		@Override
		public SipProfileState getProfileState(int accountId) {
			return dispatcher.getRegistrationState(accountId);
		}

		@Override
		public SipService2.MediaState getMediaState() {
			return dispatcher.audioRouter.getMediaState();
		}

		@Override
		public void setGain(int port, final float level) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.audioRouter.setMicrophoneLevel(level);
				}
			});
		}

		@Override
		public void setVolume(int port, final float level) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					dispatcher.audioRouter.setSpeakerLevel(level);
				}
			});
		}

		@Override
		public void logEvent(String body, String number, int accountId, String extra) {
			// Of these four senders, only reportEvent sends with resend set.
			send(body, number, accountId, false);
		}

		@Override
		public void reportEvent(String body, String number, int accountId, String extra) {
			send(body, number, accountId, true);
		}

		@Override
		public void sendMessage(String body, String number, int accountId, String extra) {
			send(body, number, accountId, false);
		}

		@Override
		public void sendMessage(String body, String number, int accountId) {
			send(body, number, accountId, false);
		}

		private void send(final String body, final String number, final int accountId, final boolean resend) {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					// A null or empty number sends the body to the server instead of to a user.
					if (number == null || number.length() == 0) {
						dispatcher.sendToServer(body, accountId, resend);
					} else {
						dispatcher.sendMessage(dispatcher.toSipUri(number, accountId), body, accountId, resend);
					}
				}
			});
		}

		@Override
		public void unregister() {
			taskQueue.post(new ServiceTask() {
				@Override
				protected void execute() {
					// Takes the accounts out of the stack but leaves the stack and the service
					// running.
					logOut();
				}
			});
		}
	}
}
