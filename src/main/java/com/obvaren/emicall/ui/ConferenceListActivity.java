/*
 * Lists conference call-log rows of one kind, chosen by the "display_tag" extra: phone meetings,
 * multi-party talks or video meetings. loadCallLogs reads the calllogs table, keeps the rows whose
 * number marks the matching conference type, and builds PttCallLogItem entries for the adapter.
 * For phone and multi-party rows, removeStaleChannel checks the number against the server's PTT
 * channel list and control list to decide whether the meeting is still live, and may rewrite the
 * row's account_id. The add button opens the reserve or contact-picker screens, or, for video
 * meetings, starts a room-key request whose result goes to meetingHandler; sendVideoInvites then
 * messages each picked contact and logs the meeting. callChangeReceiver stays registered from
 * onCreate to onDestroy, while reserveReceiver is unregistered in every onPause and registered
 * again in each onResume.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ChannelInfo;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.adapters.CallLogAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.ui.videomeeting.GetRoomKeyTask;
import com.obvaren.emicall.ui.videomeeting.VideoMeetingActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConferenceListActivity extends BaseActivity implements
		OnClickListener {
	private ListView conferenceListView;
	CallLogAdapter conferenceAdapter;
	/**
	 * Rows currently shown by conferenceAdapter; replaced by loadCallLogs in onCreate, onResume
	 * and onActivityResult, and set to null in onDestroy.
	 */
	ArrayList<PttCallLogItem> callLogItems;
	private Button addButton;
	private ImageView backButton;
	private TextView titleView;
	RelativeLayout noConferencesLayout;
	ImageView emptyIconView;
	/**
	 * Taken from the intent; the code handles "phone_meeting", "multi_user_talk" and
	 * "video_meeting", and the value picks the title, which rows are kept and what the add button
	 * does.
	 */
	String displayTag;
	/**
	 * Working value for loadCallLogs: it is set to each matching row's account_id and may then be
	 * overwritten with "" or "canceled" by removeStaleChannel, and phone and multi-party items
	 * store what it holds at that point.
	 */
	String accountId = "";
	private Handler meetingHandler;
	/**
	 * onActivityResult calls sendVideoInvites only when the result carries this request code.
	 */
	int reserveRequestCode = 1;
	/**
	 * Read by sendVideoInvites for the invite JSON, the log row's status_text and the
	 * VideoMeetingActivity extra.
	 */
	String roomKey = "";
	int unusedCount = 0;
	/**
	 * When the IS_SUPER_IP preference is true, sendVideoInvites looks contacts up with
	 * findContact(epId, number) rather than by number alone.
	 */
	private boolean superIp =false;
	private String epId ="";
	/**
	 * Shown just before GetRoomKeyTask starts for a new video meeting.
	 */
	LoadingDialog waitDialog = null;

	private BroadcastReceiver reserveReceiver = new MeetingReceiver(ConferenceListActivity.this);

	private BroadcastReceiver callChangeReceiver = new ConferenceListReceiver(ConferenceListActivity.this);
	ProgressDialog progressDialog;
	boolean smsSent; // 指示是否已短信邀请
	public static String pendingNumber = "";
	// number of the meeting open in ControlActivity or MultiControlActivity, "" when none
	public static String currentConferenceName = "";
	String unusedText1;
	String unusedText2;
	String unusedText3;
	String unusedText4;
	String unusedText5;
	String unusedText6;
	
	/**
	 * Replaced by the server's PTT list at the start of each loadCallLogs; removeStaleChannel
	 * removes each entry it matches, so one channel entry validates at most one row per load.
	 */
	private List<ChannelInfo> pttChannels = new ArrayList<ChannelInfo>();

	// name of the local contact with this number (the number itself when there is none)
	final String getContactName(String number) {
		return LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(this, number);
	}

	// 短信inviteDialog
	protected final void showSendSmsDialog(final StringBuilder sb,final StringBuilder sb1) {
		// The dialog appears only while smsSent is false; the confirm label passes both builders
		// and the dialog to ConferenceSmsClickListener, while the cancel label gets only the
		// dialog.
		if (!smsSent) {
			final AlertDialog inviteDialog = new AlertDialog.Builder(
					ConferenceListActivity.this, R.style.MyDialogStyle).create();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.confirm_dialog, null);
			TextView sureText = (TextView) view.findViewById(R.id.txt_confirm);
			TextView cancelText = (TextView) view.findViewById(R.id.txt_cancel);
			TextView infoText = (TextView) view.findViewById(R.id.txt_info);
			infoText.setText(getResources().getString(R.string.sendSMS));
			cancelText.setOnClickListener(new CancelDialogListener(ConferenceListActivity.this, inviteDialog));
				sureText.setOnClickListener(new ConferenceSmsClickListener(ConferenceListActivity.this, sb, sb1, inviteDialog));
			Window dialogWindow = inviteDialog.getWindow();
			// The dialog is anchored to the bottom of the screen and uses the mystyle window
			// animations.
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.mystyle);
			inviteDialog.show();
			// Set after show(), because an AlertDialog installs its own content when it is first
			// shown and would replace a view set before that.
			inviteDialog.setContentView(view);

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 引入自定义界面
		setContentView(R.layout.conference_list);
		Intent intent = getIntent();
		displayTag = intent.getStringExtra("display_tag");
		Logger.info("ConferenceListActivity","onCreate()...display_tag:" + displayTag);
		titleView = (TextView) findViewById(R.id.tv_name);
		// The extra must be present: equals is called on it directly, so an intent without
		// "display_tag" throws here.
		if (displayTag.equals("phone_meeting")) {
			titleView.setText(R.string.tab_meeting);
		} else if (displayTag.equals("multi_user_talk")) {
			titleView.setText(R.string.meeting_multi);
		} else if (displayTag.equals("video_meeting")) {
			titleView.setText(R.string.video_meeting);
		}
		app = (EmiCallApplication) this.getApplication();
		// The super-IP flag and its ep_id are read once, here, and used only when invites are
		// sent.
		if(new PreferenceStore(app).getBoolean("IS_SUPER_IP", false)){
			superIp = true;
			epId = new PreferenceStore(app).getString("ep_id", "");
		}
		
		// 初始化广播接收者
		IntentFilter filter = new IntentFilter();
		IntentFilter intentFilter = new IntentFilter();
		// Priority matters only for ordered broadcasts. This filter covers call changes, channel
		// removals, data clearing, log updates, connectivity and contact loading.
		filter.setPriority(10);
		filter.addAction("com.service.CALL_CHANGED");
		filter.addAction("com.obvaren.emicall.CHANNEL_REMOVED");
		filter.addAction("com.obvaren.emicall.LAST_CHANNEL_REMOVED");
		filter.addAction("com.obvaren.emicall.SPECIAL_CHANNEL_REMOVED");
		filter.addAction("com.obvaren.emicall.action.CLEAR_DATA");
		filter.addAction("calllogs_update");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("load_webcontact");
		filter.addAction("load_localcontact");
		filter.addAction("SHOW_DIALOG");
		getApplicationContext().registerReceiver(callChangeReceiver, filter);
		// The reserve, call-failed and transaction-info actions go to the second receiver, which
		// onPause unregisters and onResume registers again.
		intentFilter.addAction("can_reserve");
		intentFilter.addAction("com.obvaren.emicall.action.CALL_FAILED");
		intentFilter.addAction("com.service.CALL_TSX_INFO");
		getApplicationContext().registerReceiver(reserveReceiver,
				intentFilter);

		callLogItems = loadCallLogs();
		// 创建adapter对象
		conferenceAdapter = new CallLogAdapter(ConferenceListActivity.this,
				callLogItems);
		Logger.info("ConferenceListActivity", "OnCreate");
		// 获取listView对象
		conferenceListView = (ListView) findViewById(R.id.conference_listview);
		conferenceListView.setAdapter(conferenceAdapter);

		addButton = (Button) findViewById(R.id.iv_add);
		addButton.setOnClickListener(ConferenceListActivity.this);
		backButton = (ImageView) findViewById(R.id.btn_conference_back);
		backButton.setOnClickListener(ConferenceListActivity.this);
		noConferencesLayout = (RelativeLayout) findViewById(R.id.no_conferences);
		emptyIconView = (ImageView) findViewById(R.id.iv_no_conference);
		// With no kept rows, the empty layout is shown, with the icon that matches the meeting
		// type.
		if (callLogItems.size() == 0) {
			noConferencesLayout.setVisibility(View.VISIBLE);
			if (displayTag.equals("video_meeting")) {
				emptyIconView
						.setImageResource(R.drawable.video_meeting_empty_icon);
			} else {
				emptyIconView.setImageResource(R.drawable.meeting_empty_icon);
			}
		} else {
			noConferencesLayout.setVisibility(View.GONE);
		}
		// The add button is enabled only when a SIP profile exists; otherwise it keeps its layout
		// state.
		if (EmiCallApplication.getCurrentSipProfile() != null) {
			addButton.setEnabled(true);
			addButton.setTextColor(ConferenceListActivity.this.getResources()
					.getColor(R.color.bt_abled));
		}

		conferenceListView.setAdapter(conferenceAdapter);
		addButton.setBackgroundResource(R.drawable.new_meeting);
		addButton.setVisibility(View.VISIBLE);

		// Receives the outcome of GetRoomKeyTask, which onClick starts for video meetings.
		meetingHandler = new ConferenceRoomKeyHandler(ConferenceListActivity.this);
		Logger.info("ConferenceListActivity","getRoomKeyRequest");
		// A fixed room key; sendVideoInvites reads this field when it builds an invite.
		roomKey = "ec1XMn4JRLAOWwuwnLUCWl9qXFE";

	}

	/**
	 * Builds a fresh list on each call, so the result never shares items with a previous load;
	 * rows come back in the order the calllogs cursor returns them.
	 */
	final ArrayList<PttCallLogItem> loadCallLogs() {
		pttChannels = ServerInfo.getInstance().getPttList();
		ArrayList<PttCallLogItem> pttCallLogList = new ArrayList<PttCallLogItem>();
		ArrayList<PttCallLogItem> pttCallLogs = new ArrayList<PttCallLogItem>();
		pttCallLogList.clear();
		DBHelper dbHelper = DBHelper.getInstance();
		Cursor cursor = dbHelper.queryAll("calllogs");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Every column is read for each row before filtering, so rows that are dropped
				// still cost a full read.
				do {
					long id = cursor.getLong(cursor
							.getColumnIndex("_id"));
					String number = cursor.getString(cursor
							.getColumnIndex("number"));
					String duration = cursor.getString(cursor
							.getColumnIndex("duration"));
					long date = cursor.getLong(cursor
							.getColumnIndex("date"));
					String participantsString = cursor
							.getString(cursor
									.getColumnIndex("participants"));
					String displayName = cursor
							.getString(cursor
									.getColumnIndex("name"));
					String numberLabel = cursor
							.getString(cursor
									.getColumnIndex("numberlabel"));
					String numberType = cursor
							.getString(cursor
									.getColumnIndex("numbertype"));
					String accountId = cursor
							.getString(cursor
									.getColumnIndex("account_id"));
					String code = cursor.getString(cursor
							.getColumnIndex("status_code"));
					String reason = cursor.getString(cursor
							.getColumnIndex("status_text"));
					boolean hasRecord = (cursor.getInt(cursor
							.getColumnIndex("is_record")) > 0) ? true
							: false;
					// 过滤出类型为PTT或专线或多方通话的记录
					if ((number.contains("ptt"))
							|| (number.contains("instant"))
							|| number.contains("teleconf")
							||number.contains("cloudconf")
							|| (number.contains("videoconf"))) {
						this.accountId = accountId;
						boolean valid = false;
						// Video rows are kept only for the video list, always with valid false and
						// account "canceled"; continue stops them from reaching the phone or
						// multi-party checks.
						if ((number.contains("videoconf"))
								&& (displayTag.equals("video_meeting"))) {
							PttCallLogItem item = new PttCallLogItem(id,
									number, participantsString,
									participantsString, duration, date, valid,
									displayName, numberLabel, numberType,
									"canceled", code, reason, hasRecord);
							pttCallLogs.add(item);
							continue;
						}

						// "ptt" and "instant" rows appear in both the phone and multi-party lists;
						// "teleconf" only in the phone list and "cloudconf" only in the
						// multi-party list.
						if (((number.contains("ptt"))
								|| (number.contains("instant")) || number
									.contains("teleconf"))
								&& (displayTag.equals("phone_meeting"))) {
							if ((!TextUtils.isEmpty(participantsString))
									&& participantsString.contains(",")) {
								// Participant separators change from commas to semicolons, e.g.
								// "101,102" becomes "101;102", and this string fills both
								// participant arguments.
								participantsString = participantsString
										.replace(',', ';');
							}// 人名字符串
							// Must run before the item is built, because it may change
							// this.accountId, which the item stores.
							if (removeStaleChannel(number, accountId)) {
								valid = true;
							}
							PttCallLogItem item = new PttCallLogItem(id,
									number, participantsString,
									participantsString, duration, date, valid,
									displayName, numberLabel, numberType,
									this.accountId, code, reason, hasRecord);
							pttCallLogs.add(item);
							// 过滤出PTT或多方通话中的记录
						} else if (((number.contains("ptt"))
								|| (number.contains("instant")) || number
									.contains("cloudconf"))
								&& (displayTag.equals("multi_user_talk"))) {

							if ((!TextUtils.isEmpty(participantsString))
									&& participantsString.contains(",")) {
								participantsString = participantsString
										.replace(',', ';');
							}
							// Same liveness check as the phone branch, with the same effect on
							// this.accountId.
							if (removeStaleChannel(number, accountId)) {
								valid = true;
							}
							PttCallLogItem item = new PttCallLogItem(id,
									number, participantsString,
									participantsString, duration, date, valid,
									displayName, numberLabel, numberType, this.accountId,
									code, reason, hasRecord);
							pttCallLogs.add(item);
						}
					}
				} while (cursor.moveToNext());
			}
		}
		pttCallLogList.addAll(pttCallLogs);
		// The cursor is closed only after all rows are copied into items, since items hold plain
		// values read from it.
		if (cursor != null) {
			cursor.close();

		}
		return pttCallLogList;
	}

	/**
	 * 
	 * 
	 * @param number
	 *            ptt号码
	 */
	private boolean removeStaleChannel(String number,String accountid) {
		// A match in the PTT channel list means the meeting is live; returning right after remove
		// ends the loop, so the for-each never continues over the changed list.
		for (ChannelInfo contactInfo : pttChannels) {
			if (contactInfo.getChannelNo().equals(number)) {
				pttChannels.remove(contactInfo);
				return true;
			}
		}
		boolean isInAll = false;
		// A number in the server's all-list has account_id cleared to "" for every calllogs row
		// with that number, through the content provider, and in this.accountId.
		Iterator<String> allIterator = ServerInfo.getInstance().allList
				.iterator();
		while (allIterator.hasNext()) {
			String numString = allIterator.next();
			if (numString.equals(number)) {
				isInAll = true;
				ContentValues values = new ContentValues();
				values.put("account_id", "");
				this.getContentResolver().update(CallLogContract.CONTENT_URI,
						values,
						"number=?", new String[] { number });
				this.accountId = "";
				break;
			}
		}
		boolean isInControl = false;
		// Presence in the control list also counts as live, even when the all-list step above has
		// just cleared the account.
		Iterator<String> controlIterator = ServerInfo.getInstance().controlList
				.iterator();
		while (controlIterator.hasNext()) {
			String numString = controlIterator.next();
			if (numString.equals(number)) {
				isInControl = true;
				break;
			}
		}
		if (isInControl) {
			return true;
		}
		// A teleconf number in neither server list whose stored account is still empty is marked
		// "canceled" in the provider and in this.accountId.
		if (!isInAll&&number.contains("teleconf") && accountid.equals("")) {
			ContentValues values = new ContentValues();
			values.put("account_id", "canceled");
			this.getContentResolver().update(CallLogContract.CONTENT_URI,
					values,
					"number=?", new String[] { number });
			this.accountId = "canceled";
		}
		// cloudconf numbers get the same "canceled" marking under the same conditions.
		if ((!isInAll)&&number.contains("cloudconf") && accountid.equals("")) {
			ContentValues values = new ContentValues();
			if( !isInAll){
				values.put("account_id", "canceled");
			}else{
				values.put("account_id", "");
			}
			this.getContentResolver().update(CallLogContract.CONTENT_URI,
					values,
					"number=?", new String[] { number });
			this.accountId = "canceled";
		}
		// Example: "x_teleconf_1" with account "" that appears in no server list ends here as
		// "canceled" and not valid; one found only in the all-list also returns false, with
		// account "".
		return false;
	}

	@Override
	public void onDestroy() {
		Logger.info("ConferenceListActivity", "onDestroy");
		// Only callChangeReceiver is released here; reserveReceiver was already unregistered in
		// onPause.
		getApplicationContext().unregisterReceiver(callChangeReceiver);
		super.onDestroy();
		// Drops the button background, icon image and list references once the activity is gone.
		addButton.setBackgroundResource(0);
		emptyIconView = (ImageView) findViewById(R.id.iv_no_conference);
		emptyIconView.setImageResource(0);
		callLogItems = null;
		conferenceAdapter = null;
	}

	@Override
	public void onPause() {
		Logger.info("ConferenceListActivity", "onPause!");
		// Pairs with the registration in onResume, so reserveReceiver is registered only while the
		// activity is in the foreground.
		this.getApplicationContext().unregisterReceiver(reserveReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.info("ConferenceListActivity", "onResume");
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("can_reserve");
		intentFilter.addAction("com.obvaren.emicall.action.CALL_FAILED");
		intentFilter.addAction("com.service.CALL_TSX_INFO");
		this.getApplicationContext().registerReceiver(reserveReceiver,
				intentFilter);
		// Reloading here picks up rows added or changed while another screen was in front; the
		// empty layout is not updated on this path.
		callLogItems = loadCallLogs();
		conferenceAdapter.setCallLogs(callLogItems);
		conferenceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_conference_back:
			finish();
			break;
		// 点击进入预约会议界面
		case R.id.iv_add:
			if (displayTag.equals("phone_meeting")) {
				// Phone meetings need the meeting privilege; without it a toast is shown and the
				// reserve screen does not open.
				if(!app.isMeetingPrivilege()){
					Toast.makeText(ConferenceListActivity.this,this.getResources().getString(R.string.response_860) , Toast.LENGTH_LONG).show();
					break;
				}
				Intent intent = new Intent(ConferenceListActivity.this,
						ReserveActivity.class);
				intent.putExtra("meeting_type", 0);
				startActivity(intent);
				conferenceListView.setEnabled(true);
			} else if (displayTag.equals("multi_user_talk")) {
				// 多方通话实现
				Intent intent = new Intent(ConferenceListActivity.this,
						ChooseContactsActivity.class);
				// Opens the contact picker in multi-party reserve mode with 8 as max_tele_part.
				intent.putExtra("invite_type", "multi_reserveinvite");
				intent.putExtra("max_tele_part", 8);
				startActivity(intent);
				conferenceListView.setEnabled(true);

			} else if (displayTag.equals("video_meeting")) {
				// A video meeting needs an active SIP connection, then the video privilege; only
				// when both pass are the loading dialog and the room-key request started.
				if(!app.isSipActive()){
					Toast.makeText(ConferenceListActivity.this,this.getResources().getString(R.string.net_fail) , Toast.LENGTH_SHORT).show();
					return;
				}
				if(!app.isVideoMeetingPrivilege()){
					Toast.makeText(ConferenceListActivity.this,this.getResources().getString(R.string.response_860) , Toast.LENGTH_LONG).show();
					break;
				}
				waitDialog = new LoadingDialog(ConferenceListActivity.this,getResources().getString(R.string.reception_in_progress));
				waitDialog.show();
				new GetRoomKeyTask(meetingHandler).execute();
			}
			break;
		}
	}

	/**
	 * Sends the video meeting invite to every picked contact other than the local user, writes one
	 * call-log row for the meeting, then opens the meeting screen when SIP is active.
	 */
	private void sendVideoInvites(List<String> senders) {
		String reservePersonNmae = "";
		String roomKey = this.roomKey;
		UserSession.getInstance();
		ContactItem mLocalContactItem = UserSession.getCurrentContact();
		// Example: user "alice" with enterprise id "255" gives "alice_000000ff_videoconf_" plus
		// the current millis; the enterprise id must parse as an int.
		String tempUser = WebUrlManager.getInstance().getUserName() + "_"
				+ String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()))
				+ "_videoconf_" + System.currentTimeMillis();
		// The local number joins the list (once: the picker returns it preselected) so the loop below
		// reaches the else branch and writes the log row for this meeting.
		if (!senders.contains(mLocalContactItem.number)) {
			senders.add(mLocalContactItem.number);
		}

		// Joins the numbers with commas and drops the final comma, e.g. ["101","102"] gives
		// "101,102".
		String invitePhoneNumberList = "";
		for (String item : senders) {
			invitePhoneNumberList += item + ",";
		}
		if (invitePhoneNumberList.endsWith(",")) {
			invitePhoneNumberList = invitePhoneNumberList.substring(0,
					invitePhoneNumberList.length() - 1);
		}
		// The reserver text is the local display name followed by the has-reserved string; it goes
		// into the JSON and the log row.
		if (mLocalContactItem != null) {
			reservePersonNmae = mLocalContactItem.displayname
					+ ConferenceListActivity.this.getResources().getString(
							R.string.has_reserved_video_meeting);
		}

		// The same millis string serves as the meeting date in the JSON and in the log row.
		String meetingNumberDate = System.currentTimeMillis() + "";
		String meetingContent = JsonOperations.buildVideoMeetingJson(
				new VideoMeetingData(tempUser, roomKey, meetingNumberDate,
						reservePersonNmae, invitePhoneNumberList));
		ContactItem mContactItem;
		for (String item : senders) {
			// Numbers with no cached contact are skipped entirely, neither messaged nor logged, so
			// the log row needs the local number to be in the cache.
			if(superIp){
				mContactItem = CacheRegistry.ContactCache.getInstance().findContact(epId, item);
			}else{
				mContactItem = CacheRegistry.ContactCache.getInstance()
						.getContactByNumber(item);
			}
			
			if (mContactItem != null) {
				// 防止给自己发送会议语音
				if (!item.equals(mLocalContactItem.number)) {
					Logger.info("ConferenceListActivity","send p2p msg to video chat");
					String sender = WebUrlManager.getInstance().getUserName() + "_"
							+ String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));

					// Both ends are addressed as number, underscore, then the enterprise id as 8
					// lowercase hex digits.
					String to = mContactItem.number + "_" +

							String.format("%08x", Integer.parseInt(WebUrlManager.getInstance()
									.getEnterpriseId()));
					Logger.info("ConferenceListActivity",
							"processReserve :" + "sender:"
									+ sender + " to: " + to + " roomURL:");
					EmiCallAgent
							.getInstance()
							.sendMessage2(
									BuildXmlUtils.buildP2PMessageXml(meetingContent, sender,
											to, "1", "102", null, null, null,
											app.isReceiptState()), to);
				} else {
					Logger.info("ConferenceListActivity",
							"Insert callLog table");
					// The row's number contains "videoconf", so later loads show this meeting in
					// the video list; status_text keeps the room key and status_code is "sender".
					ContentValues value = new ContentValues();
					// 记录在日志表中
					value.put("participants",
							invitePhoneNumberList);
					value.put("number", tempUser);
					value.put("date",
							meetingNumberDate);
					value.put("status_text", roomKey);
					value.put("name", reservePersonNmae);
					value.put("status_code", "sender");
					value.put("type", 2);
					value.put("new", 0);
					value.put("duration", "");
					value.put("account_id", "");
					value.put("numberlabel", "");
					value.put("numbertype", "");
					this.getContentResolver().insert(
							CallLogContract.CONTENT_URI, value);
					Logger.info("ConferenceListActivity","Insert callLog table " + "number :"
							+ tempUser + "participants:" + invitePhoneNumberList
							+ "reserveName:" + reservePersonNmae);
				}
			}
		}
		// The SIP state is checked after sending; only when it is active does the meeting screen
		// open, with the room key and the local contact's pinyin as guest name.
		if(!app.isSipActive()){
			Toast.makeText(ConferenceListActivity.this,this.getResources().getString(R.string.net_fail) , Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(ConferenceListActivity.this,this.getResources().getString(R.string.video_invite_has_sended) , Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(ConferenceListActivity.this,
					VideoMeetingActivity.class);
			intent.putExtra("roomKey", roomKey);
			intent.putExtra("guestName", mLocalContactItem.pinyin);
			startActivity(intent);
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("ConferenceListActivity", "resultCode ：" + resultCode);
		// Cancelled results, or results without data, leave the list as it was.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// The "sender" extra must hold an ArrayList of numbers; it is cast without checking.
			List<String> senders = (ArrayList<String>) data
					.getSerializableExtra("sender");
			// Only the reserve request sends invites, but any OK result with data reloads the list
			// and the empty state.
			if (requestCode == reserveRequestCode ) {
				sendVideoInvites(senders);
			}
			callLogItems = loadCallLogs();
			conferenceAdapter.setCallLogs(callLogItems);
			conferenceAdapter.notifyDataSetChanged();
			if (callLogItems.size() == 0) {
				noConferencesLayout.setVisibility(View.VISIBLE);
				if (displayTag.equals("video_meeting")) {
					emptyIconView
							.setImageResource(R.drawable.video_meeting_empty_icon);
				} else {
					emptyIconView.setImageResource(R.drawable.meeting_empty_icon);
				}
			} else {
				noConferencesLayout.setVisibility(View.GONE);
			}
		}
	}

}
