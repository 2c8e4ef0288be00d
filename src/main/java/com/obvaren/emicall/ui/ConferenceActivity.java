package com.obvaren.emicall.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.adapters.ConferenceAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.CallLogValuesBuilder;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.view.ResponseDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConferenceActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	// 多方会议界面
	RelativeLayout inCallLayout;
	// 猛然被邀请进会议室界面
	LinearLayout incomingCallLayout;
	// 操作提示界面
	private RelativeLayout hintView;
	// 移出联系人界面
	RelativeLayout removeView;
	// 知道了提示UI
	private ImageView knowImage;
	// 提示语
	TextView removeText;
	// 确认移出UI
	private Button confirmButton;
	// 取消
	private Button cancelButton;

	ArrayList<ContactItem> contactItems;
	GestureDetector gestureDetector;
	// 记录移出人员ID
	String removeTarget;

	String target;
	private ListView contactList;
	SoundPool soundPool;

	// 邀请参加会议
	Button inviteButton;
	TextView inviteText;
	TextView hideView;

	private Button leaveButton;
	private ImageView acceptInviteButton;
	private ImageView declineInviteButton;
	private ImageView voicemailButton;
	private TextView whoInviteText;
	private TextView whoNumberText;
	private ImageView inviteImage;
	String callUri;

	String channelTitle;

	TextView nameText;
	private RelativeLayout controlPanel;
	ImageView signalImage;
	EditText inputField;
	// 说话
	Button speakButton;
	TextView timeText;
	// 对讲中的成员列表
	ConferenceAdapter contactAdapter;
	boolean waitingForCall = true;
	boolean micMuted = false;
	PreferenceStore settings;
	String calleeNumbers;
	// 该List用于保存要邀请人员的电话号码
	List<String> selectedNumbers;
	// 记录当前用于会话的发送人
	private String speakerName;
	private String notifyExtra;
	boolean shouldHangUp = false;

	SipCallSession callSession = null;

	boolean hangUpRequested = false;

	long durationSeconds = 0;
	long pendingDuration = 0;

	// 标识会话
	private boolean talking = false;

	// 结束会话提示框
	Dialog endDialog;
	// 结束页面定时
	FinishActivityTask finishTask;
	// 被踢出标记
	boolean kickedOut = false;
	TextView speakerModeText;
	Button speakerButton;
	long callStartTime = 0;
	boolean canLeaveNow = false;

	public static int startTalkSoundId;
	public static int endTalkSoundId;

	/**
	 * Splits the seconds into hours, minutes and seconds and pads each to two digits; for example
	 * 3725 gives 1 hour, leaving 125, which gives 2 minutes and 5 seconds, so the result is
	 * "01:02:05". Hours of 100 or more print with three digits.
	 */
	protected static String formatDuration(long elapsedSeconds) {
		long hours, minutes, seconds;
		hours = elapsedSeconds / 3600;
		elapsedSeconds = elapsedSeconds % 3600;
		minutes = elapsedSeconds / 60;
		seconds = elapsedSeconds % 60;

		String durationStr = (hours < 10 ? "0" + String.valueOf(hours) : String
				.valueOf(hours))
				+ ":"
				+ (minutes < 10 ? "0" + String.valueOf(minutes) : String
						.valueOf(minutes))
				+ ":"
				+ (seconds < 10 ? "0" + String.valueOf(seconds) : String
						.valueOf(seconds));
		return durationStr;
	}

	// 挂断指定的通话
	static void hangUp(ConferenceActivity activity, int callId) {
		// Hangs up nothing when the service is not bound yet; a RemoteException is only printed,
		// so the caller cannot tell whether the hangup reached the service.
		if (activity.callService != null) {
			try {
				Logger.warn("ConferenceActivity", "Hang UP Call:" + callId);
				activity.callService.hangup(callId, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 通过隐藏的 ITelephony 接口查询系统电话状态，满足时提示未接来电
	static void showMissedCallToast(ConferenceActivity activity, String name) {
		ITelephony telephony = null;
		TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		Method method = null;
		try {
			// A null parameter-type array finds the no-argument method, and setAccessible lets the
			// later invoke reach a method that is not public; any failure here or in invoke leaves
			// the local null and the method returns silently.
			method = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
			method.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (method == null) {
			return;
		}
		try {
			telephony = (ITelephony) method.invoke(telephonyManager, (Object[]) null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		if (telephony == null) {
			return;
		}
		try {
			// The toast appears whenever the system phone is not idle, that is while it is ringing
			// or off-hook.
			if (telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				Toast.makeText(activity, name + " " + activity.getString(R.string.missed_calllog),
						Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	static void startAccountInfoTask(ConferenceActivity activity, String first, String second) {
		// The two strings are handed to execute, but doInBackground does not read its arguments.
		activity.new AccountInfoTask().execute(new String[] { first, second });
	}

	// 根据信号质量更新信号图标
	static void updateSignalImage(ConferenceActivity activity, int quality) {
		// Thresholds map quality to one to five bars: below 60 is one bar, 60–69 two, 70–79 three,
		// 80–89 four and 90–100 five; for example 75 gives signal_3_icon. A value above 100 leaves
		// the current icon in place.
		if (quality < 60) {
			activity.signalImage.setImageResource(R.drawable.signal_1_icon);
		} else if (quality < 70) {
			activity.signalImage.setImageResource(R.drawable.signal_2_icon);
		} else if (quality < 80) {
			activity.signalImage.setImageResource(R.drawable.signal_3_icon);
		} else if (quality < 90) {
			activity.signalImage.setImageResource(R.drawable.signal_4_icon);
		} else if (quality <= 100) {
			activity.signalImage.setImageResource(R.drawable.signal_5_icon);
		}
	}

	// 暂时禁用扬声器按钮，2秒后恢复
	static void disableSpeakerButtonBriefly(ConferenceActivity activity) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread; the task runs 2000 ms later.
		SpeakerEnableTask enableTask = new SpeakerEnableTask(activity);
		activity.speakerButton.setClickable(false);
		new Handler().postDelayed(enableTask, 2000L);
	}

	// 刷新成员列表，管理员排在前面
	static void refreshContactList(ConferenceActivity activity) {
		// contactItems keeps the session's order; only selectedNumbers is reordered, with every
		// admin's number first and then every other member's number, each in list order.
		activity.contactItems.clear();
		activity.contactItems.addAll(SessionInfo.getInstance().getList());
		activity.selectedNumbers.clear();
		for (ContactItem item : activity.contactItems) {
			// A member counts as in the meeting exactly when the session reports it online.
			item.isInMeeting = item.isOnLine;
			if (item.isAdminRole()) {
				activity.selectedNumbers.add(item.number);
			}
		}
		for (ContactItem item : activity.contactItems) {
			if (!item.isAdminRole()) {
				activity.selectedNumbers.add(item.number);
			}
		}
	}

	// 根据频道名生成频道标题和呼叫地址
	static void updateChannelInfo(ConferenceActivity activity) {
		// Does nothing without a call session, so channelTitle and callUri keep their previous
		// values.
		if (activity.callSession != null) {
			String channelName = SessionInfo.getInstance().getChannelName();
			String owner = "";
			// The owner is the text before "ptt"; index must be above zero, so a name that starts
			// with "ptt" or lacks it leaves the owner empty. For example "1001ptt" gives owner
			// "1001".
			int index = channelName.indexOf("ptt");
			if (index > 0) {
				owner = channelName.substring(0, index);
			}
			ContactItem contact = WebContactInfo.getInstance().getContactByAccount(owner);
			// The contact's display name is used when the owner account is known, otherwise the
			// raw owner text.
			activity.channelTitle = (contact != null ? contact.displayname : owner)
					+ activity.getString(R.string.private_intercom_channel);
			String uri = AddressUtil.extractSipUri(channelName);
			String[] parts = uri.split(":");
			// A URI with exactly three colon-separated parts loses its last part; for example
			// "sip:1001@host:5060>" becomes "sip:1001@host>", keeping the closing ">" only when it
			// appears after the first character of that part.
			if (parts.length == 3) {
				uri = parts[0] + ":" + parts[1];
				if (parts[2].indexOf(">") > 0) {
					uri = uri + ">";
				}
			}
			activity.callUri = uri;
			activity.callUri = AddressUtil.extractUserName(activity.callUri);
			// Whatever extractUserName returns is wrapped as sip:<result>@<server host>, so the
			// server host from WebUrlManager always replaces any host in the channel name.
			activity.callUri = "sip:" + activity.callUri + "@" + WebUrlManager.getInstance().getServerHost();
			// getInstance is called with this activity before the static setter runs; its return
			// value is not kept.
			NotificationHelper.getInstance(activity);
			NotificationHelper.setLastTarget(activity.callUri);
			Logger.info("ConferenceActivity", activity.callUri);
		}
	}

	// TSX 802 (the conference does not exist): the call is hung up and the screen ends
	static void endMissingConference(ConferenceActivity activity) {
		// The flag is set before hanging up so the disconnect that the hangup causes is treated as
		// intended.
		activity.hangUpRequested = true;
		if (activity.callSession != null) {
			activity.hangUpCall();
		}
		activity.endConference();
	}

	// the call failed: no call is awaited and the network wait stops
	static void onCallFailed(ConferenceActivity activity) {
		activity.waitingForCall = false;
		// running is volatile, so a loop on another thread that polls it sees the change without
		// locking.
		activity.running = false;
	}

	// the user or the service ends the call: a later disconnect is not treated as a drop
	static void markHangUpRequested(ConferenceActivity activity) {
		activity.hangUpRequested = true;
	}

	// the network is back: the outage count restarts and a dropped call is placed again
	static void reconnectCall(ConferenceActivity activity) {
		activity.pendingDuration = 0;
		// makeCall dials only when the session state is 6, so this reconnects only a call that has
		// actually dropped.
		activity.makeCall();
	}

	// the speaker default has been applied once the call is up
	static void clearWaitingForCall(ConferenceActivity activity) {
		activity.waitingForCall = false;
	}

	// a new call is placed: its duration starts from zero
	static void resetCallDuration(ConferenceActivity activity) {
		activity.durationSeconds = 0;
		activity.callStartTime = 0;
	}

	// the first conference info has set up the session
	static void markSessionReady(ConferenceActivity activity) {
		activity.sessionReady = true;
	}

	// another participant is online: the member list is no longer rebuilt on every info
	static void markSpeakersJoined(ConferenceActivity activity) {
		activity.joinedSpeakers = true;
	}

	/**
	 * Per-tick duration task; endConference cancels it.
	 */
	DurationTimerTask callTimerTask;

	// 界面显示与刷新
	Handler uiHandler = new ConferenceHandler(this);
	// 标识计时启动
	private boolean timerActive = true;

	/* 会话异常断开 */
	Timer quitTimer;

	// 打开设备电源
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;

	private KeyguardManager.KeyguardLock keyguardLock;
	private KeyguardManager keyguardManager;

	/**
	 * onCreate compares the result with the number to decide whether to show the number under the
	 * name.
	 */
	private String getLocalName(String number) {
		LocalContactDBHelper instance = LocalContactDBHelper.getInstance();
		String nameByNumber = instance.getLocalNameByPhoneNumber(
				ConferenceActivity.this, number);
		return nameByNumber;
	}

	// proximity sensor management
	private SensorManager sensorManager;
	PowerManager.WakeLock proximityLock = null;
	private Sensor proximitySensor = null;
	private SensorEventListener proximityListener = null;

	/**
	 * Cleared by onCallFailed and onDestroy; volatile because other threads read it.
	 */
	volatile boolean running = false;

	/**
	 * When muteLocked is set, a call can only clear micMuted: if it is already false the method
	 * returns without touching audio, otherwise it becomes false whatever mute says. For example,
	 * locked and muted, setMicMuted(true) leaves micMuted false and turns the speaker off.
	 */
	public final void setMicMuted(boolean mute) {
		
		 if (muteLocked) {
			 if(!micMuted)
			 {
				 return;
			 }
			 micMuted=false;
		 }else {
			 micMuted= mute;
		}

		// The mute state drives speakerphone routing, not the microphone: muted turns the speaker
		// on and unmuted turns it off.
		if (micMuted) {
			if (callService != null)
				try {
					callService.setSpeakerOn(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		} else {
			if (callService != null)
				try {
					callService.setSpeakerOn(false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * True while the contact picker is open, from the invite click until onActivityResult; onStop
	 * and onPause release the proximity lock and sensor only in that case.
	 */
	private boolean pickerOpen = false;

	/**
	 * Removes the last character of the input; an empty field is left as it is.
	 */
	public final void deleteLastDigit() {
		if (inputField.getText().length() > 0) {
			String curr = inputField.getText().toString();
			inputField.setText(curr.substring(0, curr.length() - 1));
		}
	}

	/**
	 * Makes the speaker button clickable again when run.
	 */
	final class ClickableResetTask extends TimerTask {

		@Override
		public void run() {
			speakerButton.setClickable(true);
		}
	}

	// 重置说话按钮
	protected final void refreshSpeaker() {
		// A non-empty speaker equal to our own SIP user name means we hold the floor: the start
		// sound plays and the microphone is unmuted. When the speaker clears after we were
		// talking, the microphone is muted again and the end sound plays once, because talking is reset
		// afterwards.
		String speaker = SessionInfo.getInstance().getSpeaker();
		if (!TextUtils.isEmpty(speaker)) {

			// Stored only when non-empty; the else branch resets it to "".
			speakerName = speaker;
			if (speakerName.equals(EmiCallApplication.getCurrentSipProfile()
					.getUserName())) { // compare with itself
				talking = true;
				playSound(startTalkSoundId);
				try {
					callService
							.setMicrophoneMute(false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				speakButton.setBackgroundResource(R.drawable.btn_speak_green);
			} else {
				speakButton.setBackgroundResource(R.drawable.btn_speak_normal);
				// Someone else holds the floor, so the button stays clickable.
				speakButton.setClickable(true);
			}
			contactAdapter.notifyDataSetChanged();
		} else {
			// The adapter is refreshed before speakerName is cleared.
			contactAdapter.notifyDataSetChanged();
			speakerName = "";

			if (talking) {
				try {
					callService
							.setMicrophoneMute(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				playSound(endTalkSoundId);
			}
			// Resetting here ensures the end sound and re-mute happen only once per turn.
			talking = false;
			speakButton.setBackgroundResource(R.drawable.btn_speak);
			speakButton.setClickable(true);
		}

	}

	/**
	 * Each sound plays on its own new thread; nothing plays when the pool is null.
	 */
	private void playSound(int resId) {
		if (soundPool != null) {
			new SoundPlayThread(this, "PlaySound", resId).start();
		}
	}

	/**
	 * Null until the service connection delivers the binder; most uses check for null first.
	 */
	SipService2 callService;

	/**
	 * Bound in onCreate and unbound in onDestroy.
	 */
	private ServiceConnection serviceConnection = new ConferenceServiceConnection(this);

	boolean sessionReady = false;
	boolean joinedSpeakers = false;
	// 结束标识
	boolean requestedEnd = false;

	// 接收器
	private BroadcastReceiver callReceiver = new ConferenceCallReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conference);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Clearing exit here lets endConference run once for this new session.
		SessionInfo.getInstance().begin = true;
		SessionInfo.getInstance().exit = false;
		// A comma-separated "callee" extra fills selectedNumbers; for example "1001,1002" adds two
		// entries, a single number is added whole and a null extra leaves the list empty.
		calleeNumbers = getIntent().getStringExtra("callee");
		notifyExtra = getIntent().getStringExtra("notify");
		selectedNumbers = new ArrayList<String>();
		if (calleeNumbers != null) {
			String[] sNumber = calleeNumbers.split(",");
			if (calleeNumbers.contains(",")) {
				for (String number : sNumber) {
					selectedNumbers.add(number);
				}
			} else {
				selectedNumbers.add(calleeNumbers);
			}
		}
		target = getIntent().getStringExtra("target");

		DisplayMetrics auxMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(auxMetrics);

		app = (EmiCallApplication) getApplication();

		if (app != null) {
			EmiCallApplication.getCurrentSipProfile();
		}
		settings = new PreferenceStore(this);

		// A "call_info" extra selects the invitation path further down.
		if (getIntent().getExtras() != null) {
			callSession = (SipCallSession) getIntent().getExtras().get(
					"call_info");
		}
		
		// setPackage limits the intent to this app's own service, and BIND_AUTO_CREATE starts the
		// service if it is not running.
		bindService(new Intent("com.obvaren.emicall.service.SipService").setPackage(getPackageName()), serviceConnection,
				Context.BIND_AUTO_CREATE);

		// 注册信息广播接收器
		IntentFilter intent_filter = new IntentFilter();
		intent_filter.addAction("com.service.CALL_CHANGED");
		intent_filter.addAction("com.service.REGISTRATION_CHANGED");
		intent_filter.addAction("com.service.MESSAGE_RECEIVED_GROUP");
		intent_filter.addAction("com.service.CALL_TSX_INFO");
		intent_filter.addAction("com.phone.action.INVENTVIEW");
		intent_filter.addAction("com.phone.action.INCOMING_CALL");
		intent_filter.addAction("remove_contact");
		intent_filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intent_filter.addAction("monitor_quality");
		intent_filter.addAction("com.obvaren.emicall.action.CALL_FAILED");
		intent_filter.addAction("exit_call");

		// Registered before the views are looked up and unregistered in onDestroy.
		this.registerReceiver(callReceiver, intent_filter);
		// 打开设备唤醒
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// The lock turns the screen on and bright for the invitation or call; ON_AFTER_RELEASE
		// keeps it lit briefly after onDestroy releases it.
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "com.sinicnet.emicall.onIncomingCall");

		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		// 零时禁用锁屏
		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager
					.newKeyguardLock("com.sinicnet.intercom.inCallKeyguard");
		}
		// The flag tells onDestroy to re-enable the keyguard.
		keyguardDisabled = true;
		keyguardLock.disableKeyguard();

		// 初始化距离传感器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Null on devices without a proximity sensor; every sensor step below checks for that.
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		hideView = ((TextView) findViewById(R.id.hide_view));

		proximityListener = new ProximitySensorListener(this);
		inCallLayout = (RelativeLayout) findViewById(R.id.in_call);
		// 被邀请进去
		incomingCallLayout = (LinearLayout) findViewById(R.id.incoming_call);
		// 提示页面
		hintView = (RelativeLayout) findViewById(R.id.hint_view);
		// 移出成员
		removeView = (RelativeLayout) findViewById(R.id.remove_view);
		// 知道了
		knowImage = (ImageView) findViewById(R.id.im_know);
		knowImage.setOnClickListener(this);
		// 移出提示语
		removeText = (TextView) findViewById(R.id.tv_remove);
		// 确认按钮
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.bt_cancel);
		cancelButton.setOnClickListener(this);

		contactItems = new ArrayList<ContactItem>();

		inviteButton = (Button) findViewById(R.id.btn_invite);
		inviteButton.setOnClickListener(this);
		// The invite button starts unclickable, with disabled artwork and a grey label.
		inviteButton.setClickable(false);
		inviteButton
				.setBackgroundResource(R.drawable.conference_add_participants_disabled);

		inviteText = ((TextView) findViewById(R.id.tv_invite));

		inviteText.setTextColor(getResources().getColor(R.color.bt_disabled));

		leaveButton = (Button) findViewById(R.id.btn_leave);
		leaveButton.setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.tv_name);

		controlPanel = (RelativeLayout) findViewById(R.id.control_panel);
		signalImage = (ImageView) findViewById(R.id.img_signal);
		signalImage.setImageResource(R.drawable.signal_0_icon);

		speakButton = (Button) findViewById(R.id.btn_speak);
		speakButton.setOnClickListener(this);

		timeText = (TextView) findViewById(R.id.tv_time);
		contactList = (ListView) findViewById(R.id.contact_list);
		contactAdapter = new ConferenceAdapter(this);
		contactList.setAdapter(contactAdapter);

		this.speakerButton = ((Button) findViewById(R.id.btn_speaker));
		this.speakerModeText = ((TextView) findViewById(R.id.tv_speakerer_mode));
		// 扬声器
		speakerButton.setOnClickListener(new SpeakerToggleListener(this));

		if (callSession != null) {
			acceptInviteButton = (ImageView) findViewById(R.id.accept_invite);
			declineInviteButton = (ImageView) findViewById(R.id.decline_invite);

			String code = getIntent().getStringExtra("code");

			inviteImage = ((ImageView) findViewById(R.id.invite_image));
			whoInviteText = (TextView) findViewById(R.id.who_invite);
			whoNumberText = (TextView) findViewById(R.id.who_number);

			acceptInviteButton.setOnClickListener(acceptClickListener);
			declineInviteButton.setOnClickListener(declineClickListener);
			voicemailButton = (ImageView) findViewById(R.id.voicemail);
			voicemailButton.setOnClickListener(voicemailClickListener);

			// Without a "code" extra the voicemail button gets its plain background and cannot be
			// clicked.
			if (code == null) {
				voicemailButton.setBackgroundResource(R.drawable.btn_voicemail);
				voicemailButton.setClickable(false);
			}
			String remoteContact = callSession.getRemoteUri();
			String normalNum = AddressUtil.extractUserName(remoteContact);
			// When extractUserName leaves the URI unchanged, the number is taken as the 11
			// characters from index 5 to 15 of the raw URI; the number line is filled only when
			// the looked-up name differs from the number.
			if (!normalNum.equals(remoteContact)) {
				whoInviteText.setText(getLocalName(normalNum));
				if (!getLocalName(normalNum).equals(normalNum)) {
					whoNumberText.setText(normalNum);
				}
			} else {
				whoInviteText.setText(getLocalName(remoteContact.substring(5, 16)));
				if (!getLocalName(remoteContact.substring(5, 16)).equals(
						remoteContact.substring(5, 16))) {
					whoNumberText.setText(remoteContact.substring(5, 16));
				}
			}

			// 更新邀请者头像
			LocalContactDBHelper instance = LocalContactDBHelper.getInstance();
			Bitmap contactImage = instance.getContactImage(normalNum,
					ConferenceActivity.this, 2);

			if (contactImage != null) {
				inviteImage.setImageBitmap(contactImage);
			} else {
				inviteImage.setImageResource(R.drawable.default_head_icon_round);
			}

			// 处理界面显示 此时处于接入端
			inCallLayout.setVisibility(View.GONE);
			incomingCallLayout.setVisibility(View.VISIBLE);
			// 开始定时器，超时未接入则挂断
			if (quitTimer == null) {
				quitTimer = new Timer("Quit-timer");

				quitTimer.schedule(new QuitTimerTask(), 45000L);
			}
		} else {
			// 处理界面显示
			inCallLayout.setVisibility(View.VISIBLE);
			incomingCallLayout.setVisibility(View.GONE);
		}
		// Three concurrent streams; the sound ids are static, so they refer to whichever pool
		// loaded them last.
		if(DeviceUtils.isLowLatencyDevice()){
		   soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM,
				0);
		}else{
		     soundPool = new SoundPool(3, DeviceUtils.getAudioStreamType(),
					0);
		}
		startTalkSoundId = soundPool.load(this, R.raw.start_talk,1);
		endTalkSoundId = soundPool.load(this, R.raw.end_talk,1);
	}
	
	/**
	 * Runs on a background thread; loadAccountInfo returns null and onPostExecute does nothing
	 * with it.
	 */
	public final class AccountInfoTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... arg0) {
			return loadAccountInfo();
		}

		@Override
		protected void onPostExecute(String info) {
		}

		private String loadAccountInfo() {
			try {
				AccountManager myAccountManager = AccountManager
						.get(getApplicationContext());
				// A null type returns accounts of every type, so the loop filters on the type
				// string itself; any exception is caught and ignored.
				Account[] accArr = myAccountManager
						.getAccountsByType(null);
				for (Account acc : accArr) {
					if (acc.type.equals("com.sinicnet.emicall")) {
						// 获取相关用户信息
						myAccountManager.getUserData(acc,
								"com.sinicnet.port");
						myAccountManager.getUserData(acc,
								"com.sinicnet.server");
					}
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	// 发通话指令
	public final void makeCall() {
		// Needs a bound service, a non-empty callUri and a session in state 6; otherwise it only
		// logs or returns.
		if (callService == null)  {
			Logger.info("ConferenceActivity", "Service is Null!");
			return;
		}
		if (TextUtils.isEmpty(callUri)) {
			return;
		}
		// 状态 6 为已断开
		if (callSession != null && callSession.getState() == 6) {
			Logger.info("ConferenceActivity", "Try to make call:" + callUri);
			try {
				callService.callNumber(callUri, (int) callSession.getAccountId());
			} catch (RemoteException e) {
				Logger.error("ConferenceActivity", "Service can't be called to make the call");
			}
			// The state is set to 1 even when the remote call fails, so another makeCall does not
			// dial again until the state returns to 6.
			callSession.setState(1);
		} else {
			Logger.error("ConferenceActivity", "can not make call ,the disconnected state not meet!");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The proximity lock is created at most once and not at all when the keep-awake setting is
		// on.
		if (proximitySensor != null && powerManager != null
				&& proximityLock == null && !settings.isEnabled("keep_awake_incall")) {
			try {
				// Reflection reads the supported wake-lock flags and the lock constant; the lock
				// is created only when that flag is supported, and any exception leaves
				// proximityLock null.
				int flags = (Integer) powerManager.getClass()
						.getDeclaredMethod("getSupportedWakeLockFlags")
						.invoke(powerManager);
				final Class<?> klass = PowerManager.class;
				Field field = klass.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
				int officialValue = (Integer) field.get(null);

				if ((flags & officialValue) != 0)
				{
					proximityLock = powerManager.newWakeLock(officialValue, "com.namsip.CallProximity");
					// Without reference counting, one release undoes any number of acquires.
					proximityLock.setReferenceCounted(false);
				}
			} catch (Exception e) {
			}
		}

		boolean active_state = false;
		if (callSession != null) {
		     int callState = callSession.getState();
			// The lock is taken only for states 5, 4, 1, or state 3 on an outgoing call.
			active_state |= (callState == 5
					|| callState == 4
					|| callState == 1 || (callState == 3 && !callSession
						.isInbound()));
		}
		if (active_state && proximityLock != null && !proximityLock.isHeld()) {
			proximityLock.acquire();
		}

		// The missed-call notification is re-posted under id 6 with a tap target that reopens this
		// activity's class; onStop re-posts it pointing at the call log action.
		if (NotificationHelper.hasMissedCall) {
			if (NotificationHelper.missedCallNotification != null) {
				PendingIntent intent = PendingIntent.getActivity(this,
						0, new Intent(getClass().getName()),
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationHelper.missedCallNotification.contentIntent = intent;
			}
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
					6,
					NotificationHelper.missedCallNotification);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only a stop caused by the contact picker releases the lock here; otherwise it stays held
		// until onDestroy.
		if (proximityLock != null && proximityLock.isHeld() && pickerOpen) {
			proximityLock.release();
		}

		if (NotificationHelper.hasMissedCall) {
			if (NotificationHelper.missedCallNotification != null) {
				PendingIntent intent = PendingIntent.getActivity(
						this,
						0,
						new Intent(
								"com.phone.action.CALLLOG"),
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationHelper.missedCallNotification.contentIntent = intent;
			}
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(6,
							NotificationHelper.missedCallNotification);
		}
	}

	/**** proximity support ****/

	@Override
	protected void onPause() {
		super.onPause();
		if (proximitySensor != null) {
			// Like onStop, the listener is removed only when the picker is open; onResume
			// registers it again.
			if (pickerOpen && sensorRegistered) {
				sensorManager.unregisterListener(proximityListener);
				sensorRegistered = false;
				Logger.debug("ConferenceActivity",
						"Unregister to sensor is done !!!");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (proximitySensor != null) {
			// sensorRegistered prevents a second registration when the activity resumes
			// repeatedly.
			if (!sensorRegistered) {
				sensorManager.registerListener(proximityListener,
						proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
				sensorRegistered = true;
			}
		}
	}

	private boolean sensorRegistered = false;
	private boolean keyguardDisabled = false;

	@Override
	protected void onDestroy() {
		// Released here, so no sound can play after this point.
		soundPool.release();
		unregisterReceiver(callReceiver);
		unbindService(serviceConnection);
		running = false;

		if (proximityLock != null && proximityLock.isHeld()) {
			proximityLock.release();
		}

		if (proximitySensor != null) {
			sensorManager.unregisterListener(proximityListener);
		}

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (keyguardDisabled) {
			keyguardLock.reenableKeyguard();
		}
		// since we're getting destroyed...
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		super.onDestroy();


		// After super.onDestroy, a status notification is posted only when the app is in the
		// background with no missed calls or messages; it targets the parent activity's class when
		// there is one, otherwise the dialer action.
		if (app.isAppInBackground()) {
			if (NotificationHelper.missedMessageCount == 0
					&& NotificationHelper.missedCallCount == 0) {
				if (getParent() == null) {
					NotificationHelper.getInstance(this)
							.showStatusNotification("com.phone.action.DIALER");
				} else {
					NotificationHelper.getInstance(this)
							.showStatusNotification(
									getParent().getClass().getName());
				}
			}
		}

		// Cleared last, after the cleanup above.
		SessionInfo.getInstance().begin = false;
	}

	@Override
	public void onBackPressed() {
		// The positive button runs HangUpDialogListener; the negative button and a cancel only
		// close the dialog.
		new AlertDialog.Builder(this)
				.setMessage(R.string.disconnectPromt)
				.setCancelable(true)
				.setPositiveButton(R.string.callLog_delDialog_yes,
						new HangUpDialogListener(this))
				.setNegativeButton(R.string.callLog_delDialog_no,
						null).show();

	}

	// 结束会话
	final void endConference() {

		// The exit flag keeps this body to one run per session, even though the leave button, the
		// TSX 802 path and the invite timeout can all reach it.
		if (!SessionInfo.getInstance().exit) {
			SessionInfo.getInstance().exit = true;
			hangUpRequested = true;
			timerActive = false;
			contactItems.clear();

			if(quitTimer!=null)
			{
				quitTimer.cancel();
			}
			if(callTimerTask!=null)
			{
				callTimerTask.cancel();
			}
			// A call log entry is written only when the screen was not opened with a "target"
			// extra and a session exists.
			if (target == null && callSession != null) {
				ContentValues logData;
				if (calleeNumbers != null) {
					// 构造通话记录时，将本身帐号放到首位
					// 不包含本身帐号
					if (!calleeNumbers
							.contains(EmiCallApplication.getCurrentSipProfile().userName)) {
						logData = CallLogValuesBuilder.buildCallLogValues(
								ConferenceActivity.this, callSession,
								callStartTime,
								EmiCallApplication.getCurrentSipProfile().userName
										+ "," + calleeNumbers);

					} else { // 包含本身帐号
						String calleeNumbers_other;
						if (calleeNumbers.indexOf(EmiCallApplication.getCurrentSipProfile().userName) == 0) { // 处于首位时
							// With the user first, the text after the user name and its comma is
							// kept; Math.min stops the start from passing the end when the callee
							// string is just the user name, as in "1002", which leaves "" and logs
							// "1002,".
							calleeNumbers_other = calleeNumbers.substring(
									Math.min(EmiCallApplication.getCurrentSipProfile().userName
											.length() + 1, calleeNumbers
											.length()), calleeNumbers
											.length());
						} else { // 处于其他位时，-1 去除帐号前的","
							calleeNumbers_other = calleeNumbers.substring(
									0,
									calleeNumbers
											.indexOf(EmiCallApplication.getCurrentSipProfile().userName) - 1)
									+ calleeNumbers
											.substring(calleeNumbers
													.indexOf(EmiCallApplication.getCurrentSipProfile().userName)
													+ EmiCallApplication
															.getCurrentSipProfile().userName
															.length(),
													calleeNumbers.length());
						}

						logData = CallLogValuesBuilder.buildCallLogValues(
								ConferenceActivity.this, callSession,
								callStartTime,
								EmiCallApplication.getCurrentSipProfile().userName
										+ "," + calleeNumbers_other);

					}
				} else {
					logData = CallLogValuesBuilder
							.buildCallLogValues(ConferenceActivity.this,
									callSession, callStartTime, null);
				}

				// After inserting, callStartTime is reset, a missed-call notification is raised
				// when the values carry new == 1, and the values are broadcast as
				// "calllogs_update".
				if (logData != null) {
					getContentResolver().insert(
							CallLogContract.CONTENT_URI, logData);
					callStartTime = 0;
					Integer isNew = logData
							.getAsInteger("new");

					if (isNew != null && isNew == 1) { // 判断是否有记录为new且未读的
						NotificationHelper
								.getInstance(ConferenceActivity.this)
								.showMissedCallNotification(
										callSession.getRemoteUri());
					}

					Intent callLogIntent = new Intent(
							"calllogs_update");
					callLogIntent.putExtra("call_log_info",
							logData);

					sendBroadcast(callLogIntent);

				}
			}
			nameText.setText(getString(R.string.conference_over));
			// The dialog shows the kicked-out text when kickedOut is set, otherwise the elapsed
			// time such as "00:01:05".
			String reason = kickedOut ? getString(R.string.kicked_out)
					: formatDuration(durationSeconds);

			// hide the overlay
			if (proximitySensor != null) {
				if (sensorRegistered) {
					sensorManager.unregisterListener(proximityListener);
					sensorRegistered = false;
					Logger.debug("ConferenceActivity",
							"Unregister to sensor is done !!!");
				}

			}
			hideView.setVisibility(View.GONE);
			// The dialog is skipped if the activity is already finishing, but the one-second
			// finish timer is always scheduled.
			if (!isFinishing()) {
				endDialog = new ResponseDialog(this, reason);
				endDialog.setCancelable(false);
				endDialog.setCanceledOnTouchOutside(false);
				endDialog.show();
			}
			Timer timer = new Timer();// 1s后结束
			finishTask = new FinishActivityTask();
			timer.schedule(finishTask, 1000L);
		}
	}

	/**
	 * Runs on the Timer's thread, one second after endConference.
	 */
	private final class FinishActivityTask extends TimerTask {
		@Override
		public void run() {
			if (endDialog != null) {
				endDialog.dismiss();
			}
			finish();
		}
	}

	// 挂机
	final void hangUpCall() {
		// Reads callSession without a null check, so every shown caller checks it first.
		if (callService != null) {
			try {
				Logger.warn("ConferenceActivity", "Hang UP Call:"
						+ callSession.getCallId());
				callService.hangup(callSession.getCallId(),
						0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each run adds one to durationSeconds while timerActive is true and asks the UI handler to
	 * redraw.
	 */
	final class DurationTimerTask extends TimerTask {

		@Override
		public void run() {
			if (timerActive) {
				durationSeconds++;
				Message msg = uiHandler.obtainMessage(0);
				uiHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared on any result, including a cancel.
		pickerOpen = false;
		// For a successful result with a request code other than 8, the chosen members are joined
		// with spaces, such as "1001 1002 ", and dropped from the joined and rejected maps before
		// the list goes to the service as header type 1.
		if (resultCode == RESULT_OK && requestCode != 8) {
			ArrayList<ContactItem> result = (ArrayList<ContactItem>) data
					.getSerializableExtra("sender");

			if (callSession != null) {
				StringBuilder people = new StringBuilder();

				for (ContactItem item : result) {
					people.append(item.number);
					people.append(" ");
					if (SessionInfo.getInstance().joinedList.containsKey(item.number)) {
						SessionInfo.getInstance().joinedList.remove(item.number);
					}
					if (SessionInfo.getInstance().rejectedList.containsKey(item.number)) {
						SessionInfo.getInstance().rejectedList.remove(item.number);
					}

				}
				String finalString = people.toString();
				if (callService != null) {
					try {
						callService.setHeader(
								callSession.getCallId(), finalString, 1);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 操作提示知道了
		case R.id.im_know:
			hintView.setVisibility(View.GONE);
			break;
		// 邀请
		case R.id.btn_invite:
			pickerOpen = true;

			Intent intent = new Intent(ConferenceActivity.this,
					ChooseContactsActivity.class);
			intent.putExtra("invite_type",
					"add_to_conference");

			ArrayList<ContactItem> ItemArray = new ArrayList<ContactItem>();

			// Only online members are passed to the picker as already selected.
			for (ContactItem cItem : contactItems) {
				if (cItem.isOnLine)
					ItemArray.add(cItem);
			}
			intent.putExtra("selected_people", ItemArray);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_speak:
			// 状态 5 为通话已确认
			if (callSession != null
					&& callSession.getState() == 5) {
				if (callService != null) {
					try {
						callService.setHeader(callSession.getCallId(),
								"#", 4);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.btn_leave:
			// Both branches hang up if there is a session and then end the conference; when
			// canLeaveNow is set, requestedEnd blocks both steps.
			if (canLeaveNow) {
				if (!requestedEnd) {
					if (callSession != null) {
						hangUpRequested = true;
						hangUpCall();
					}
					endConference();
				}
			} else {
				hangUpRequested = true;
				if (callSession != null)

					hangUpCall();
				endConference();
			}
			break;
		case R.id.bt_cancel:
			removeView.setVisibility(View.GONE);
			break;
		case R.id.bt_confirm:
			// Sends the remembered removeTarget as header type 0.
			if (callService != null) {
				try {
					callService.setHeader(callSession.getCallId(),
							removeTarget, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			removeView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Runs on the quit timer's thread; message 1 is posted whether or not the service is bound.
	 */
	private final class QuitTimerTask extends TimerTask {

		@Override
		public void run() {
			// 挂机
			if(callService!=null)
			{
				try {
					Logger.warn("ConferenceActivity","QuitTimerTask, Hang UP Call:"
							+ callSession.getCallId());
					callService.hangup(callSession.getCallId(),
							0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		
			Message msg = uiHandler.obtainMessage(1);
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * The accept button uses EndCallClickListener, decline uses HangUpClickListener and voicemail
	 * uses RejectClickListener, each built with this activity.
	 */
	private View.OnClickListener acceptClickListener = new EndCallClickListener(this);

	private View.OnClickListener declineClickListener = new HangUpClickListener(this);

	private View.OnClickListener voicemailClickListener = new RejectClickListener(this);

	private View.OnClickListener micClickListener = new ConferenceClickListener(this);

	private View.OnLongClickListener clearTextLongClickListener = new ClearTextLongClickListener(this);

	/**
	 * When true, setMicMuted can only clear micMuted.
	 */
	private boolean muteLocked;
}
