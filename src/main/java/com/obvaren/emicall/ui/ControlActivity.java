/*
 * Runs the control screen for one tele-conference, loaded from a call log item passed in the
 * intent or looked up by the "name" extra. onCreate binds to the SIP service, disables the
 * keyguard, registers a receiver for conference actions and sends a query order. The receiver and
 * service connection get this activity and share its fields: recording, canRequest and allMuted
 * set the button texts in updateControlStatus, and the muted and apply lists set the member order
 * in refreshContactList. Taps send XML orders through EmiCallAgent; onDestroy frees what onCreate
 * set up only when a call log item was found.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.adapters.ConferenceMemberAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.ToastUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 控制页面
 */
public class ControlActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Picks the title text, recording or plain conference, in onCreate and updateControlStatus.
	 */
	boolean recording = false;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Picks the request button drawable and the toast in showRequestHint, and goes to the adapter;
	 * tapping the button sends its opposite.
	 */
	boolean canRequest = false;
	/**
	 * When true, updateMuteList puts every member except this phone's own number into the
	 * adapter's muted list; the mute button sends its opposite.
	 */
	boolean allMuted = false;
	/**
	 * Rebuilt from SessionInfo on each refreshContactList and read by updateMuteList.
	 */
	List<String> allNumbers = new ArrayList<String>();
	/**
	 * Scratch lists that refreshContactList clears and refills on every call. joinedList is filled
	 * from the adapter's muted list and rejectedList from its apply list.
	 */
	private List<String> displayList = new ArrayList<String>();
	private List<String> notJoinedList = new ArrayList<String>();
	private List<String> rejectedList = new ArrayList<String>();
	private List<String> joinedList = new ArrayList<String>();
	private ArrayList<ContactItem> contactItems = new ArrayList<ContactItem>();

	ConferenceMemberAdapter contactAdapter;
	private ImageView backButton;
	TextView titleView, requestButton;

	private ListView conferenceListView;
	private RelativeLayout applyGuideLayout;
	private TextView noPeopleView;
	private TextView confTitleView;
	TextView meetingTitleView, timeView;
	private TextView endConferenceButton;
	TextView muteConferenceView;
	private TextView inviteButton;

	/**
	 * Both get this activity. They are bound and registered in onCreate and released in onDestroy
	 * only when callLogItem is non-null.
	 */
	private ServiceConnection serviceConnection = new ControlServiceConnection(this);
	private BroadcastReceiver receiver = new ControlActivityReceiver(this);

	/**
	 * Set just before disableKeyguard, so onDestroy re-enables the keyguard only if it was
	 * disabled here.
	 */
	private boolean keyguardDisabled = false;
	// true while the screen is not in front
	boolean paused = false;
	// member the user was asked about in the "remove contact" dialog
	String removeAccount;
	// line that tells who joined, left or asked to speak
	TextView conferenceHintView;
	private boolean closing = false;
	SipService2 apiClient;
	PreferenceStore prefs;
	String startTime;
	String extraText;
	private String phoneNumbers;
	String conferenceName, roomId, maxPart, conferenceTitle;
	String[] phoneNumberArray;
	/**
	 * Gives year-month-day then 24-hour hour:minute.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private PttCallLogItem callLogItem = null;

	String getLocalName(String number) {
		return LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(this, number);
	}

	/**
	 * Rebuilds the adapter's mute list after the all-mute state changed,
	 * keeping the own number muted if it was muted before.
	 */
	void updateMuteList() {
		if (contactAdapter == null) {
			return;
		}
		// Finds this phone's own entry in the muted list, matched as the profile number or as "9"
		// plus its contact's mobile. It keeps the exact string, because the list is cleared below
		// and that entry must go back in.
		boolean selfMuted = false;
		String selfNumber = "";
		for (String number : contactAdapter.getMutedList()) {
			ContactItem self = LocalContactDBHelper.getInstance()
					.getContactByPhone(EmiCallApplication.getCurrentSipProfile().number);
			if (EmiCallApplication.getCurrentSipProfile().number.equals(number) || (self != null && ("9" + self.mobile).equals(number))) {
				selfMuted = true;
				selfNumber = number;
			}
		}
		// The apply list is also emptied, so pending requests are dropped whenever the mute state
		// is rebuilt.
		contactAdapter.getMutedList().clear();
		contactAdapter.getApplyList().clear();
		// Example: allNumbers [A, self, B] with allMuted true gives muted [A, B]. If self was
		// muted before, it is added back: [A, B, self].
		if (allMuted) {
			for (String number : allNumbers) {
				ContactItem self = LocalContactDBHelper.getInstance()
						.getContactByPhone(EmiCallApplication.getCurrentSipProfile().number);
				if (!EmiCallApplication.getCurrentSipProfile().number.equals(number) && (self == null || !("9" + self.mobile).equals(number))) {
					contactAdapter.getMutedList().add(number);
				}
			}
		}
		if (selfMuted && !TextUtils.isEmpty(selfNumber)) {
			contactAdapter.getMutedList().add(selfNumber);
		}
		refreshContactList();
	}

	void showRequestHint() {
		// No toast while the screen is finishing or paused.
		if (!isFinishing() && !paused) {
			ToastUtils.showToast(this, canRequest ? R.string.tele_conference_can_request_hint
					: R.string.tele_conference_not_request_hint);
		}
	}

	void updateControlStatus() {
		titleView.setText(getResources()
				.getString(recording ? R.string.tele_conference_recording : R.string.conference));
		requestButton.setBackgroundDrawable(getResources()
				.getDrawable(canRequest ? R.drawable.can_request_on : R.drawable.can_request_off));
		muteConferenceView.setText(getResources()
				.getString(allMuted ? R.string.tele_conference_cancel_all_mute : R.string.tele_conference_all_mute));
		// The adapter needs the new flag and a notify to redraw its rows.
		contactAdapter.setCanRequest(canRequest);
		contactAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.control_activity);
		if (DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Lets this window show above the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// onDestroy sets begin back to false on both of its exit paths.
		SessionInfo.getInstance().begin = true;
		SessionInfo.getInstance().exit = false;
		SessionInfo.getInstance().clear();

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// A serialized item in the intent wins. Otherwise the "name" extra is used to query the
		// call log database.
		if (intent.hasExtra("intent_ptt_call_log_item")) {
			callLogItem = (PttCallLogItem) intent
					.getSerializableExtra("intent_ptt_call_log_item");
		} else if (intent.hasExtra("name")) {
			conferenceName = intent.getStringExtra("name");
			DBHelper dbHelper = DBHelper.getInstance();
			callLogItem = dbHelper.queryCallLogByNumber(conferenceName);
		}

		// Without an item the screen finishes before anything is bound or registered; onDestroy
		// checks the same null.
		if (callLogItem == null) {
			finish();
			return;
		}
		conferenceName = callLogItem.getName();
		conferenceTitle = callLogItem.getTitle();
		startTime = callLogItem.getStarttime();
		roomId = callLogItem.getRoom();
		// Fixed at "3", the same value sent with the query order below.
		maxPart = String.valueOf(3);
		phoneNumbers = callLogItem.getPhoneNumber();
		// "1001;1002" splits into two numbers.
		phoneNumberArray = phoneNumbers.split(";");
		// Marks this conference as the open one; onDestroy resets it to "".
		ConferenceListActivity.currentConferenceName = conferenceName;
		app = (EmiCallApplication) getApplication();
		prefs = new PreferenceStore(this);

		// The package is set on the action intent so the bind resolves inside this app.
		// BIND_AUTO_CREATE starts the service if it is not running.
		bindService(new Intent("com.obvaren.emicall.service.SipService").setPackage(getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager
					.newKeyguardLock("com.sinicnet.intercom.inCallKeyguard");
		}

		keyguardDisabled = true;
		keyguardLock.disableKeyguard();
		// Handled by ControlActivityReceiver; paired with unregisterReceiver in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.service.CALL_TSX_INFO");
		intentFilter.addAction("remove_contact");
		intentFilter.addAction("mute_contact");
		intentFilter.addAction("unmute_contact");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("com.obvaren.emicall.action.CALL_FAILED");
		intentFilter.addAction("update_time");
		intentFilter.addAction("update_mute_status");
		intentFilter.addAction("update_unmute_status");
		intentFilter.addAction("update_apply_status");
		intentFilter.addAction("reinvite_contact");
		intentFilter.addAction("com.servivce.CONFERENCE_STATUS");
		registerReceiver(this.receiver, intentFilter);

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_name);
		titleView.setText(getResources().getString(recording ? R.string.tele_conference_recording : R.string.conference));
		requestButton = (TextView) findViewById(R.id.tv_func_can_request);
		requestButton.setOnClickListener(this);
		inviteButton = (TextView) findViewById(R.id.tv_func_invite);
		inviteButton.setOnClickListener(this);

		confTitleView = (TextView) findViewById(R.id.tv_conference_title);
		confTitleView.setText(callLogItem.getTitle());
		meetingTitleView = (TextView) findViewById(R.id.tv_meeting_title_content);
		meetingTitleView.setText(callLogItem.getTitle());
		timeView = (TextView) findViewById(R.id.tv_conference_time);
		conferenceHintView = (TextView) findViewById(R.id.tv_conference_hint);

		// The guide overlay shows until it is tapped; onClick then stores false under this key.
		boolean showApply = prefs.getBoolean("tele_conference_control_apply", true);
		applyGuideLayout = (RelativeLayout) findViewById(R.id.rl_control_apply_guide);
		applyGuideLayout.setVisibility(showApply ? View.VISIBLE : View.GONE);
		applyGuideLayout.setOnClickListener(this);
		conferenceListView = (ListView) findViewById(R.id.contact_list);

		contactAdapter = new ConferenceMemberAdapter(this);
		conferenceListView.setAdapter(contactAdapter);

		noPeopleView = (TextView) findViewById(R.id.no_people);
		// The adapter is already set, so this first fill also sets host mode and the display
		// order.
		refreshContactList();
		endConferenceButton = (TextView) findViewById(R.id.tv_end_conference);
		endConferenceButton.setOnClickListener(this);
		muteConferenceView = (TextView) findViewById(R.id.tv_mute_conference);
		muteConferenceView.setOnClickListener(this);
		EmiCallAgent.getInstance().sendOrder(
				BuildXmlUtils.buildTcQueryXml(roomId, conferenceName, String.valueOf(3)));
	}

	/**
	 * Rebuilds the rows from SessionInfo: first apply-list numbers, then numbers in neither list,
	 * then muted numbers. The room admin's number is inserted at position 0 wherever it is met.
	 */
	final void refreshContactList() {
		contactItems.clear();
		contactItems.addAll(SessionInfo.getInstance().getList());

		int amount = 0;
		allNumbers.clear();
		String roomAdmin = "";
		for (ContactItem contactItem : contactItems) {
			// isInMeeting is copied from isOnLine for each member.
			contactItem.isInMeeting = contactItem.isOnLine;
			if (contactItem.in) {
				amount++;
			}
			if (contactItem.isAdminRole()) {
				roomAdmin = contactItem.number;
			}
			allNumbers.add(contactItem.number);
		}

		if (noPeopleView != null) {
			noPeopleView.setVisibility(allNumbers.size() == 0 ? View.VISIBLE : View.GONE);
		}
		if (contactAdapter != null) {
			// Host mode is on only when the count of members with in set equals
			// StringUtils2.parseMemberCount(roomId).
			if (amount == StringUtils2.parseMemberCount(roomId)) {
				contactAdapter.setHostMode(true);
			} else {
				contactAdapter.setHostMode(false);
			}
			displayList.clear();
			joinedList.clear();
			notJoinedList.clear();
			rejectedList.clear();
			// Example: all [A, B, C, D], muted [B], apply [C], admin D. That gives rejected [C],
			// notJoined [A, D], joined [B], and a display of [D, C, A, B].
			List<String> mutedList = contactAdapter.getMutedList();
			for (String number : mutedList) {
				joinedList.add(number);
			}
			List<String> applicationList = contactAdapter.getApplyList();
			for (String number : applicationList) {
				rejectedList.add(number);
			}
			for (String number : allNumbers) {
				if (!joinedList.contains(number) && !rejectedList.contains(number)) {
					notJoinedList.add(number);
				}
			}
			for (String number : rejectedList) {
				if (number.equals(roomAdmin)) {
					displayList.add(0, number);
				} else {
					displayList.add(number);
				}
			}
			for (String number : notJoinedList) {
				if (number.equals(roomAdmin)) {
					displayList.add(0, number);
				} else {
					displayList.add(number);
				}
			}
			for (String number : joinedList) {
				if (number.equals(roomAdmin)) {
					displayList.add(0, number);
				} else {
					displayList.add(number);
				}
			}
			contactAdapter.setMembers(displayList);
			contactAdapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read by showRequestHint to hold back toasts.
		paused = false;
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	/**
	 * The conference has ended: the calls this phone still has with the bound service are hung
	 * up.
	 */
	final void endConference() {
		// Does nothing until the service connection has set apiClient. Each session is hung up
		// with code 0; a RemoteException stops the loop, so any later sessions stay up.
		if (apiClient != null) {
			try {
				for (SipCallSession session : apiClient.getAllSessions()) {
					apiClient.hangup(session.getCallId(), 0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// While a missed call is pending, onStart points the notification's tap at an action named
		// after this class, and onStop points it at the call log action.
		if (NotificationHelper.hasMissedCall) {
			if (NotificationHelper.missedCallNotification != null) {
				NotificationHelper.missedCallNotification.contentIntent = PendingIntent.getActivity(
						this, 0, new Intent(getClass().getName()),
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			NotificationManager m = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 6 is used in both onStart and onStop, so each post replaces the earlier one.
			m.notify(6,
					NotificationHelper.missedCallNotification);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (NotificationHelper.hasMissedCall) {
			if (NotificationHelper.missedCallNotification != null) {
				NotificationHelper.missedCallNotification.contentIntent = PendingIntent
						.getActivity(this, 0,
								new Intent("com.phone.action.CALLLOG"),
								PendingIntent.FLAG_UPDATE_CURRENT);
			}

			NotificationManager m = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			m.notify(6,
					NotificationHelper.missedCallNotification);
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		// Matches onCreate finishing without an item, when nothing was registered or bound, so
		// nothing is released here.
		if (callLogItem == null) {
			SessionInfo.getInstance().begin = false;
			super.onDestroy();
			return;
		}
		ConferenceListActivity.currentConferenceName = "";
		unregisterReceiver(this.receiver);
		unbindService(serviceConnection);
		if (keyguardDisabled) {
			keyguardLock.reenableKeyguard();
		}
		// A status notification is shown only when the app is in the background with no missed
		// calls or messages. It targets the dialer action, or the parent activity's class name.
		if (app.isAppInBackground() && NotificationHelper.missedCallCount == 0
				&& NotificationHelper.missedMessageCount == 0) {
			if (this.getParent() == null) {
				NotificationHelper.getInstance(this).showStatusNotification(
						"com.phone.action.DIALER");
			} else {
				NotificationHelper.getInstance(this).showStatusNotification(
						this.getParent().getClass().getName());
			}
		}

		SessionInfo.getInstance().begin = false;
		// Drops background drawables so they are not held after destroy.
		getWindow().setBackgroundDrawable(null);
		conferenceListView.setBackgroundResource(0);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Request 0 is the invite picker started from onClick; request 8 is skipped on purpose.
		if (resultCode == RESULT_OK && requestCode != 8) {
			if (requestCode == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<String> invitees = (ArrayList<String>) data.getSerializableExtra("sender");
				for (String t : invitees) {
					// Each invitee's "9"-prefixed key is removed from SessionInfo's joined and
					// rejected maps before the invite order is sent.
					if (SessionInfo.getInstance().joinedList.containsKey("9" + t)) {
						SessionInfo.getInstance().joinedList.remove("9" + t);
					}
					if (SessionInfo.getInstance().rejectedList.containsKey("9" + t)) {
						SessionInfo.getInstance().rejectedList.remove("9" + t);
					}
				}

				if (EmiCallAgent.getInstance() != null) {
					EmiCallAgent.getInstance().sendOrder(
							BuildXmlUtils.buildTcUsersXml(conferenceName, invitees, maxPart,
									roomId));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_mute_conference:
			// Asks for the opposite of allMuted; the field itself is not changed here.
			EmiCallAgent.getInstance().sendOrder(
					BuildXmlUtils.buildSetSizeYXml(conferenceName, roomId, !allMuted));
			break;
		case R.id.tv_end_conference:
			// Both listeners get this activity and the dialog.
			final AlertDialog bidgetDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View confirmView = inflate.inflate(R.layout.confirm_dialog, null);
			TextView txt_confirm = (TextView) confirmView.findViewById(R.id.txt_confirm);
			TextView txt_cancel = (TextView) confirmView.findViewById(R.id.txt_cancel);
			TextView txt_info = (TextView) confirmView.findViewById(R.id.txt_info);
			txt_info.setText(getResources().getString(R.string.tele_conference_exit_confirm));
			txt_cancel.setOnClickListener(new ControlActivityCancelListener(this, bidgetDialog));
			txt_confirm.setOnClickListener(new EndMeetingConfirmListener(this, bidgetDialog));
			Window window = bidgetDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);
			bidgetDialog.show();
			// The content is set after show(), once the dialog's window is set up.
			bidgetDialog.setContentView(confirmView);
			break;
		case R.id.tv_func_can_request: // 允许申请
			EmiCallAgent.getInstance().sendOrder(
					BuildXmlUtils
							.buildSetSizeXml(conferenceName, roomId, !canRequest));
			break;
		case R.id.tv_func_invite: // 邀请
			Intent intent1 = new Intent(ControlActivity.this, ChooseContactsActivity.class);
			ArrayList<String> arrayList = new ArrayList<String>();
			// Drops the first character: "91001" becomes "1001", the form whose "9"-prefixed key
			// onActivityResult removes.
			for (ContactItem contactItem : contactItems) {
				arrayList.add(contactItem.number.substring(1));
			}
			intent1.putExtra("invite_type", "teleinvite");
			intent1.putExtra("selected_people", arrayList);
			// roomId must be a decimal integer string, or Integer.valueOf throws.
			intent1.putExtra("max_tele_part", Integer.valueOf(roomId));
			startActivityForResult(intent1, 0);
			break;
		case R.id.rl_control_apply_guide:
			applyGuideLayout.setVisibility(View.GONE);
			// The stored false keeps the guide hidden on later launches.
			prefs.put("tele_conference_control_apply", false);
			break;
		}
	}
}
