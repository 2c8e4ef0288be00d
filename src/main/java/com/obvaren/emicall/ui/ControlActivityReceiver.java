/*
 * Handles the broadcasts that drive ControlActivity's conference control screen, picking a branch
 * by intent action. Status broadcasts update the activity's recording, allMuted and canRequest
 * flags and its hint text. Membership events edit the muted and apply lists held by contactAdapter
 * and then call refreshContactList. Mute, unmute, remove and reinvite requests become XML orders
 * sent through EmiCallAgent. All state lives in the ControlActivity passed in, so its fields and
 * contactAdapter must be set up before broadcasts arrive. Ending the conference also messages each
 * other known participant before the activity finishes.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.StringUtils2;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

final class ControlActivityReceiver extends BroadcastReceiver {
	final ControlActivity activity;

	ControlActivityReceiver(ControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals("com.servivce.CONFERENCE_STATUS")) {
			Bundle bundle = intent.getExtras();
			String conferenceName = intent.getStringExtra("name");
			// Status updates for any other conference are ignored; the name extra must be present,
			// since equals is called on it.
			if (!conferenceName.equals(activity.conferenceName)) {
				return;
			}
			if (bundle.containsKey("isRecord")) {
				String recording = bundle.getString("isRecord");
				// Each flag arrives as a numeric string, and any value above zero counts as true,
				// so "1" sets the flag while "0" clears it.
				activity.recording = StringUtils2.toInt(recording) > 0 ? true
						: false;
			}

			if (bundle.containsKey("allMute")) {
				String allMuted = bundle.getString("allMute");
				activity.allMuted = StringUtils2.toInt(allMuted) > 0 ? true
						: false;
				// Only this branch refreshes the mute list when allMute changes; the CALL_TSX_INFO
				// branch sets the same flag without doing so.
				activity.updateMuteList();
			}

			if (bundle.containsKey("canRequest")) {
				String canRequest = bundle.getString("canRequest");
				activity.canRequest = StringUtils2.toInt(canRequest) > 0 ? true
						: false;
			}
			// 更新了会议中的禁言，申请权限等信息
			if ((bundle.containsKey("canRequest"))
					&& (!bundle.containsKey("allMute"))
					&& (!bundle.containsKey("isRecord"))) {
				// The request hint shows only when the bundle carries canRequest alone; a bundle
				// with both canRequest and allMute updates the flags but shows no hint.
				activity.showRequestHint();
			}

			// 会议进行时
			if (activity.requestButton != null) {
				// A null requestButton means the control views are not ready yet, so
				// updateControlStatus is skipped until they are.
				activity.updateControlStatus();
			}
		} else if (intent.getAction().equals("com.service.CALL_TSX_INFO")) {
			Bundle bundle = intent.getExtras();
			if (bundle.containsKey("isRecord")) {
				String recording = bundle.getString("isRecord");
				activity.recording = StringUtils2.toInt(recording) > 0 ? true
						: false;
			}

			if (bundle.containsKey("allMute")) {
				String allMuted = bundle.getString("allMute");
				activity.allMuted = StringUtils2.toInt(allMuted) > 0 ? true
						: false;
			}

			if (bundle.containsKey("canRequest")) {
				String canRequest = bundle.getString("canRequest");
				activity.canRequest = StringUtils2.toInt(canRequest) > 0 ? true
						: false;
			}

			// 会议进行时
			if (activity.requestButton != null) {
				activity.updateControlStatus();
			}

			// The event code picks the case below; Bundle.getInt returns 0 for a missing key,
			// which then takes the first case.
			int callTsxInfo = bundle.getInt("call_tsx_info");
			String contactName = null;

			switch (callTsxInfo) {
			case 0:
				if (bundle.containsKey("lastId")) {
					String lastId = bundle.getString("lastId");
					// A leading "9" is removed before the local name lookup, so "9123" and "123"
					// resolve to the same contact.
					String account = lastId.startsWith("9") ? lastId
							.substring(1) : lastId;
					String displayName = activity.getLocalName(account);
					activity.conferenceHintView.setText(activity
							.getResources().getString(
									R.string.tele_conference_hint_in,
									displayName));
				}
				activity.refreshContactList();
				break;
			case 1:
				if (bundle.containsKey("lastId")) {
					String lastId = bundle.getString("lastId");
					if (lastId.startsWith("9")) {
						lastId = lastId.substring(1);
					}
					String displayName = activity.getLocalName(lastId);
					activity.conferenceHintView.setText(activity
							.getResources().getString(
									R.string.tele_conference_hint_out,
									displayName));
					// The member named by lastId is dropped from both the muted and the apply
					// lists, so the adapter no longer marks them.
					if (activity.contactAdapter.getMutedList().contains(lastId)) {
						activity.contactAdapter.getMutedList().remove(lastId);
					}
					if (activity.contactAdapter.getApplyList().contains(lastId)) {
						activity.contactAdapter.getApplyList().remove(lastId);
					}
				}
				activity.refreshContactList();
				break;
			case 3:
				activity.refreshContactList();
				break;
			case 7:
				if (bundle.containsKey("lastId")) {
					String lastId = bundle.getString("lastId");
					// The current user's own request is skipped: lastId is compared with the SIP
					// account number and with "9" plus the user's stored mobile, e.g. mobile "123"
					// matches lastId "9123".
					ContactItem myInfo = LocalContactDBHelper.getInstance()
							.getContactByPhone(
									activity.app.getCurrentSipProfile().accountNumber);
					// 自己的申请不提示
					if (activity.app.getCurrentSipProfile().accountNumber
							.equals(lastId)
							|| (myInfo != null && ("9" + myInfo.mobile).equals(lastId))) {
						break;
					}
					if (lastId.startsWith("9")) {
						lastId = lastId.substring(1);
					}
					String displayName = activity.getLocalName(lastId);
					activity.conferenceHintView.setText(activity
							.getResources().getString(
									R.string.tele_conference_hint_request,
									displayName));
					if (activity.contactAdapter != null) {
						// setRequestNumber gets the number with its leading 9 already removed.
						activity.contactAdapter.setRequestNumber(lastId);
					}
				}
				activity.refreshContactList();
				break;
			case 98:
				// In this case and the next, the conference is identified by the number extra
				// rather than by name.
				contactName = intent.getStringExtra("number");
				if (contactName.equals(activity.conferenceName)) {
					activity.finish();
				}
				break;
			case 99:// end_conference
				contactName = intent.getStringExtra("number");
				if (contactName.equals(activity.conferenceName)) {
					// endConference runs first, and then a three-line end notice is built: who
					// ended it, the title and the start time.
					activity.endConference();
					StringBuilder endMessage = new StringBuilder();

					// 构造会议结束的信息
					endMessage.append(""
							+ activity.getLocalName(
									activity.app.getCurrentSipProfile().accountNumber)
							+ activity.getResources().getString(
									R.string.end_meeting) + "\n");
					endMessage.append(activity.getResources().getString(
							R.string.meeting_title)
							+ ":" + activity.conferenceTitle + "\n");
					endMessage.append(activity.getResources().getString(
							R.string.meeting_starttime)
							+ ":" + activity.startTime);

					// 开始发送短信的接收号码参数;
					StringBuilder number = new StringBuilder("smsto:");

					// 用于记录接收短信的方式（短信与P2p方式）
					for (String str : activity.phoneNumberArray) {
						if (!TextUtils.isEmpty(str)) {
							if (str.startsWith("9")) {
								str = str.substring(1);
							}
							ContactItem contact = LocalContactDBHelper
									.getInstance().getContactByPhone(str);
							if (contact != null) {
								if (!contact.number
										.equals(activity.app
												.getCurrentSipProfile().accountNumber)) {
									number.append(contact.mobile + ";");
								}
								if (!contact.number
										.equals(activity.app
												.getCurrentSipProfile().accountNumber)) {
									// 发送P2P消息
									String fromAccountID = WebUrlManager
											.getInstance().getUserName();
									// Account IDs are the name, then "_", then the enterprise id
									// as eight lowercase hex digits, e.g. id "255" gives
									// "_000000ff"; parseInt throws if the enterprise id is not a
									// decimal int.
									fromAccountID += "_"
											+ String.format(
													"%08x",
													Integer.parseInt(WebUrlManager
															.getInstance()
															.getEnterpriseId()));
									String reTAccountID = contact.number;
									reTAccountID += "_"
											+ String.format(
													"%08x",
													Integer.parseInt(WebUrlManager
															.getInstance()
															.getEnterpriseId()));
									String xmlMsg = BuildXmlUtils
											.buildP2PMessageXml(
													endMessage.toString(),
													fromAccountID,
													reTAccountID,
													"1",
													null,
													null,
													null,
													null,
													activity.app
															.isReceiptState()); // 构建消息的xml包
									EmiCallAgent.getInstance().sendMessage2(
											xmlMsg, reTAccountID);
								}

							} else {
								if (str.startsWith("9")) {
									str = str.substring(1);
								}
								number.append(str + ";");
							}
						}
					}

					// finish runs after the loop, so every message is sent before the screen
					// closes.
					activity.finish();

				}
				break;
			default:
				break;
			}
		} else if (action.equals("com.obvaren.emicall.action.CALL_FAILED")) {
			int error = intent.getIntExtra("code", 0);
			// Only code 858 ends the conference; every other failure code is ignored here.
			if (error == 858) {
				activity.endConference();
			}
		} else if (action.equals("remove_contact")) {
			String name = intent.getStringExtra("name");
			// The account is stored on the activity because RemoveContactConfirmListener reads
			// removeAccount later, when the user taps confirm.
			activity.removeAccount = intent.getStringExtra("account");
			final AlertDialog dialog = new AlertDialog.Builder(activity,
					R.style.MyDialogStyle).create();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View promptsView = inflater.inflate(R.layout.confirm_dialog, null);

			TextView confirm = (TextView) promptsView
					.findViewById(R.id.txt_confirm);
			TextView cancel = (TextView) promptsView
					.findViewById(R.id.txt_cancel);
			TextView info = (TextView) promptsView.findViewById(R.id.txt_info);
			info.setText(activity.getString(R.string.remove_user) + name
					+ activity.getString(R.string.ask));
			cancel.setOnClickListener(new RemoveContactCancelListener(this,
					dialog));
			confirm.setOnClickListener(new RemoveContactConfirmListener(this,
					dialog));
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);
			dialog.show();
			// The custom layout is set after show(), once the dialog has built its own content, so
			// it replaces the default AlertDialog layout.
			dialog.setContentView(promptsView);
		} else if (action.equals("mute_contact")) {
			String contactAccount = intent.getStringExtra("number");
			// The adapter lists are not touched here; they change in the update_mute_status and
			// update_unmute_status branches.
			EmiCallAgent.getInstance().sendOrder(
					BuildXmlUtils.buildTcMemberXml(activity.conferenceName,
							contactAccount, activity.maxPart, activity.roomId));
		} else if (action.equals("unmute_contact")) {
			String contactAccount = intent.getStringExtra("number");
			EmiCallAgent.getInstance().sendOrder(
					BuildXmlUtils.buildTcRemoveMemberXml(activity.conferenceName,
							contactAccount, activity.maxPart, activity.roomId));
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// A null active network counts as disconnected, so losing every connection closes the
			// screen.
			boolean isConnected = activeNetInfo != null
					&& activeNetInfo.isConnected();
			// 断网则退出会议
			if (!isConnected) {
				activity.finish();
			}
		} else if (action.equals("update_time")) {
			// 获取系统时间并解析为毫秒
			TimeZone tZone = TimeZone.getTimeZone("Asia/Shanghai");
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			formatter.setTimeZone(tZone);
			// The stored server_time_delta in milliseconds is subtracted from the device clock.
			// The result is formatted in the Asia/Shanghai zone and read back by Timestamp.valueOf
			// to get whole seconds.
			int delta = activity.prefs.getInt("server_time_delta", 0);
			String date1 = formatter.format(new Date(System
					.currentTimeMillis()
					- delta));

			Timestamp ts = new Timestamp(System.currentTimeMillis());
			Timestamp te = Timestamp.valueOf(date1);
			long start1 = te.getTime() / 1000;

			// 获取创建的时间戳
			try {
				long start2 = activity.dateFormat.parse(activity.startTime)
						.getTime();
				// Elapsed seconds since startTime are split into zero-padded fields, e.g. 3725 s
				// gives 1 h, 2 min and 5 s and shows "01:02:05"; hours do not wrap at 24.
				long minus = (start1 * 1000 - start2) / 1000;
				int hour = (int) (minus / 3600);
				int minute = (int) (minus % 3600 / 60);
				int second = (int) (minus % 3600 % 60);
				activity.timeView
						.setText((hour >= 10 ? hour : "0" + hour)
								+ ":"
								+ (minute >= 10 ? minute : "0" + minute)
								+ ":"
								+ (second >= 10 ? second : "0" + second));
			} catch (ParseException e) {
				// If dateFormat cannot parse startTime, the timer text stays unchanged.
				e.printStackTrace();
			}
		} else if (action.equals("update_mute_status")) {
			// 接收的联系人
			String contactNumber = intent.getStringExtra("id");
			// Removing the number from both lists and then inserting it at index 0 keeps it in the
			// muted list only, placed first.
			if (activity.contactAdapter.getMutedList().contains(contactNumber)) {
				activity.contactAdapter.getMutedList().remove(contactNumber);
			}
			if (activity.contactAdapter.getApplyList().contains(contactNumber)) {
				activity.contactAdapter.getApplyList().remove(contactNumber);
			}
			activity.contactAdapter.getMutedList().add(0, contactNumber);
			activity.refreshContactList();
		} else if (action.equals("update_unmute_status")) {
			// 接收的联系人
			String contactNumber = intent.getStringExtra("id");
			// Unmuting only removes the number from both lists.
			if (activity.contactAdapter.getMutedList().contains(contactNumber)) {
				activity.contactAdapter.getMutedList().remove(contactNumber);
			}
			if (activity.contactAdapter.getApplyList().contains(contactNumber)) {
				activity.contactAdapter.getApplyList().remove(contactNumber);
			}
			activity.refreshContactList();
		} else if (action.equals("update_apply_status")) {
			// 接收的联系人
			String contactNumber = intent.getStringExtra("id");
			ContactItem myInfo = LocalContactDBHelper.getInstance()
					.getContactByPhone(
							activity.app.getCurrentSipProfile().accountNumber);
			// The user's own apply status is ignored, using the same self check as event 7.
			if (activity.app.getCurrentSipProfile().accountNumber.equals(contactNumber)
					|| (myInfo != null && ("9" + myInfo.mobile).equals(contactNumber))) {
				return;
			}

			if (activity.contactAdapter.getMutedList().contains(contactNumber)) {
				activity.contactAdapter.getMutedList().remove(contactNumber);
			}
			if (activity.contactAdapter.getApplyList().contains(contactNumber)) {
				activity.contactAdapter.getApplyList().remove(contactNumber);
			}
			// Applicants are appended at the end, so the apply list keeps the order in which they
			// arrived.
			activity.contactAdapter.getApplyList().add(contactNumber);
			activity.refreshContactList();
		} else if (action.equals("reinvite_contact")) {
			String reInviteAccount = intent.getStringExtra("account");
			ArrayList<String> reInviteArray = new ArrayList<String>();
			// The first character of the account is dropped before inviting, so the extra must be
			// non-empty or substring throws.
			reInviteArray.add(reInviteAccount.substring(1));
			EmiCallAgent.getInstance().sendOrder(
					BuildXmlUtils.buildTcUsersXml(activity.conferenceName,
							reInviteArray, activity.maxPart, activity.roomId));
		}
	}
}
