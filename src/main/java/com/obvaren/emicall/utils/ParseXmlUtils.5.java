package com.obvaren.emicall.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipManager;
import com.obvaren.emicall.api.SipMessage;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.service.SipNotifications;
import com.obvaren.emicall.ui.ConferenceListActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import org.dom4j.Element;

// Parses XML notifications from the server and reflects call-log, conference and message
// state in the local UI.
public class ParseXmlUtils {

	private static ArrayList<String> applicants = new ArrayList<>();
	private static SimpleDateFormat formatter = new SimpleDateFormat();

	public static String SERVER_MIME_TYPE_TEXT_PLAIN = "text/plain";
	public static String SERVER_MIME_TYPE_WEBVIEW = "webview/plain";

	/**
	 * Handle a call-log entry: store the missed call (tp=miss_call), record call history
	 * (tp=call_history) or resolve the caller's contact and broadcast it for display (tp=call_notify).
	 */
	private static void parseCallLogXmlMsg(Element item, Context context) {
		String call_type = item.attributeValue("tp");// kind of call entry
		String time = item.attributeValue("t");
		String number = item.attributeValue("n");
		String missed = item.attributeValue("v");
		String cha = item.attributeValue("k");
		Log.i("ParseXmlUtils", "parse Call Log:" + time + "," + number + "," + call_type);
		if (call_type.equals("miss_call")) {
			ContentValues cv = new ContentValues();
			cv.put("number", "");
			// "t" is in seconds; the call log stores milliseconds, so 1700000000 becomes
			// 1700000000000. A missing or non-numeric t throws NumberFormatException.
			cv.put("date", Long.parseLong(time) * 1000);
			// A leading "9" is stripped from the number, so "9123" is stored as "123".
			if (number.startsWith("9")) {
				number = number.substring(1, number.length());
			}
			cv.put("participants", number);
			cv.put("type", 3);
			cv.put("new", 0);
			cv.put("duration", "");
			cv.put("account_id", "");
			cv.put("status_code", "");
			cv.put("status_text", "");
			cv.put("name", "");
			cv.put("numberlabel", "");
			cv.put("numbertype", "");
			context.getContentResolver().insert(SipManager.CALLLOG_URI, cv);
			// 向拨打记录页面添加新的未接电话
			Intent i = new Intent("calllogs_update");
			i.putExtra("call_log_info", cv);
			context.sendBroadcast(i);
		} else if (call_type.equals("call_history")) {
			ContentValues cv = new ContentValues();
			cv.put("number", cha);
			cv.put("date", Long.parseLong(time) * 1000);
			if (number.startsWith("9")) {
				number = number.substring(1, number.length());
			}
			cv.put("participants", number);
			// "v" equal to "0" means the call was missed (type 3); any other value is stored as an
			// incoming call (type 1). A missing v throws.
			if (missed.equals("0")) {
				cv.put("type", 3);
			} else {
				cv.put("type", 1);
			}
			cv.put("new", 0);
			cv.put("duration", "");
			cv.put("account_id", "");
			cv.put("status_code", "");
			cv.put("status_text", "");
			cv.put("name", "");
			cv.put("numberlabel", "");
			cv.put("numbertype", "");
			// A history entry is skipped if a log with the same millisecond date and "k" value
			// already exists, so repeated server pushes do not duplicate rows.
			if (!DBHelper.getInstance().getCallLogByDateNumber(
					"" + Long.parseLong(time) * 1000, cha)) {
				context.getContentResolver().insert(SipManager.CALLLOG_URI, cv);
				// 向拨打记录页面添加新的拨打电话
				Intent i = new Intent("calllogs_update");
				i.putExtra("call_log_info", cv);
				context.sendBroadcast(i);
			}
		} else if (call_type.equals("call_notify")) {
			// Anything from the first underscore on is dropped before the contact lookup.
			if (!TextUtils.isEmpty(number) && number.contains("_")) {
				number = number.substring(0, number.indexOf("_"));
			}
			ContactItem contact = LocalContactDBHelper.getInstance()
					.getContactByPhone(context, number);
			if (contact == null) {
				contact = new ContactItem();
				contact.displayname = number;
				contact.duty = number;
				contact.isFromLocalContacts = true;
				contact.groups = context.getString(R.string.outer_name);
				Intent intentContact = new Intent("calling_contact");
				intentContact.putExtra("calling_contact", contact);
				context.sendBroadcast(intentContact);
			} else {
				// Local-address-book contacts are reported as outside contacts; other contacts are
				// copied into a new item so the cached contact is left unchanged.
				if (contact.isFromLocalContacts) {
					contact.duty = number;
					contact.groups = context.getString(R.string.outer_name);
					Intent intentContact = new Intent("calling_contact");
					intentContact.putExtra("calling_contact", contact);
					context.sendBroadcast(intentContact);
				} else {
					ContactItem newContact = new ContactItem();
					newContact.displayname = contact.displayname;
					newContact.duty = number;
					newContact.groups = contact.groups;
					newContact.UID = contact.UID;
					newContact.hasImage = contact.hasImage;
					newContact.imageFileName = contact.imageFileName;
					newContact.isFromLocalContacts = false;
					Intent intentContact = new Intent("calling_contact");
					intentContact.putExtra("calling_contact", newContact);
					context.sendBroadcast(intentContact);
				}
			}
		}
	}

	/**
	 * Handle the &lt;TC&gt; entry: reserve/initiate a conference (t=3/4), track control mode via
	 * ServerInfo lists, and mirror the participants' actions into SessionInfo.
	 *
	 * @return true when a &lt;U&gt; entry has fewer than two attributes, targets a conference other
	 *         than the ongoing one, or ends a pending application; false otherwise.
	 */
	private static boolean parseTeleConferenceXmlMsg(Element item, Context context) {
		String number = "";
		int actionType = -1;

		String tc = item.attributeValue("t");
		String switchNumber = "";
		String con_passcode = "";
		String con_userName = null;
		String con_result = "";
		String con_startTime = "";
		if (tc != null && tc.equals("3")) {
			number = item.attributeValue("n");
			switchNumber = item.attributeValue("s");
			con_passcode = item.attributeValue("p");
			con_userName = item.attributeValue("a");
			con_startTime = item.attributeValue("b");
			con_result = item.attributeValue("r");
			// a="s" marks the conference as controlled: its number is added to controlList once,
			// without duplicates, and a notification is shown.
			if (con_userName != null && con_userName.equals("s")) {
				boolean hasIt1 = false;
				for (String n : ServerInfo.getInstance().controlList) {
					if (n.equals(number)) {
						hasIt1 = true;
						break;
					}
				}
				if (!hasIt1) {
					ServerInfo.getInstance().controlList.add(number);
				}
				Intent i = new Intent("calllogs_update");
				context.sendBroadcast(i);
				SipNotifications notificationMgr = new SipNotifications(context);
				notificationMgr.showNotificationForConference(number);
			}
		} else if (tc != null && tc.equals("4")) {
			number = item.attributeValue("n");
			switchNumber = item.attributeValue("s");
			con_passcode = item.attributeValue("p");
			con_userName = item.attributeValue("a");
			con_startTime = item.attributeValue("b");
			con_result = item.attributeValue("r");
			if (con_userName != null && con_userName.equals("s")) {
				boolean hasIt1 = false;
				for (String n : ServerInfo.getInstance().controlList) {
					if (n.equals(number)) {
						hasIt1 = true;
						break;
					}
				}
				if (!hasIt1) {
					ServerInfo.getInstance().controlList.add(number);
				}
				Intent i = new Intent("calllogs_update");
				context.sendBroadcast(i);
				SipNotifications notificationMgr = new SipNotifications(context);
				notificationMgr.showNotificationForConference(number);
			}
		}

		Iterator personLoop = item.elementIterator();
		while (personLoop.hasNext()) {
			Element person = (Element) personLoop.next();
			Log.i("ParseXmlUtils", "parserServerMsg(), xmlStr:TC, U");
			int count = person.attributeCount();
			// An entry with fewer than two attributes aborts the whole message: remaining entries
			// and all closing broadcasts are skipped.
			if (count < 2) {
				return true;
			}

			String control = person.attributeValue("n");
			String vtag = person.attributeValue("v");
			if (control != null) {
				boolean hasIt = false;
				for (String n : ServerInfo.getInstance().allList) {
					if (n.equals(control)) {
						hasIt = true;
						break;
					}
				}
				boolean hasIt1 = false;
				for (String n : ServerInfo.getInstance().controlList) {
					if (n.equals(control)) {
						hasIt1 = true;
						break;
					}
				}
				if (!hasIt) {
					ServerInfo.getInstance().allList.add(control);
				}
				// vtag is only read when control is non-null, and an entry lacking "v" throws
				// here. A control number is added to controlList only once and only when v is "1";
				// allList gets every distinct control number.
				if (!hasIt1 && vtag.equals("1")) {
					ServerInfo.getInstance().controlList.add(control);
				}
			} else {

				String id = person.attributeValue("p");

				String a = person.attributeValue("a");
				int role = 0;
				EmiCallApplication app = (EmiCallApplication) context
						.getApplicationContext();
				ContactItem user = LocalContactDBHelper.getInstance()
						.getContactByPhone(context, app.getAccount().display_name);
				// Participant ids carry a leading "9" before the mobile number; role 1 marks the
				// local user. A missing local contact makes user null and this throws.
				if (id.equals("9" + user.mobile)) {
					role = 1;
				}
				if (a.equals("h")) {
					// Every participant action below applies only to the conference currently
					// shown as ongoing; any other conference ends parsing with true. ongoing_name
					// must be non-null here.
					if (ConferenceListActivity.ongoing_name.equals(number)) {
						String type = person.attributeValue("r");
						if (type != null) {
							Intent callTsxChangedIntent = new Intent(
									"com.service.CALL_TSX_INFO");

							callTsxChangedIntent.putExtra("call_tsx_info",
									Integer.valueOf(type));
							context.sendBroadcast(callTsxChangedIntent);
						}
						ContactItem info = new ContactItem();
						SessionInfo.getInstance().joinedList.put(id, info);
						SessionInfo.getInstance().setLast(id);
						actionType = 1;
						SessionInfo.getInstance().add(id, role, false, false);
						// The applicants list is copied into the static scratch list before
						// scanning, because removing from SessionInfo.applicants while iterating
						// it directly would throw ConcurrentModificationException. The static copy
						// is shared, so this method is not reentrant across threads.
						applicants.clear();
						applicants.addAll(SessionInfo.getInstance().applicants);
						for (String s : applicants) {
							if (id.equals(s)) {
								SessionInfo.getInstance().applicants.remove(s);
								break;
							}
						}
					} else {
						return true;
					}
				} else if (a.equals("j")) {
					if (ConferenceListActivity.ongoing_name.equals(number)) {
						actionType = 0;
						SessionInfo.getInstance().add(id, role, false, true);

					} else {
						return true;
					}
				} else if (a.equals("m")) {
					if (ConferenceListActivity.ongoing_name.equals(number)) {
						SessionInfo.getInstance().setLast(id);
						ContactItem info = new ContactItem();
						SessionInfo.getInstance().joinedList.put(id, info);
						SessionInfo.getInstance().add(id, role, true, true);

						Intent intent = new Intent("update_mute_status");
						intent.putExtra("id", id);
						context.sendBroadcast(intent);
					} else {
						return true;
					}
				} else if (a.equals("i")) {
					if (ConferenceListActivity.ongoing_name.equals(number)) {
						SessionInfo.getInstance().setLast(id);
						ContactItem info = new ContactItem();
						SessionInfo.getInstance().joinedList.put(id, info);
						SessionInfo.getInstance().add(id, role, true, true);

						actionType = 0;
						Intent intent = new Intent("update_unmute_status");
						intent.putExtra("id", id);
						context.sendBroadcast(intent);
					} else {
						return true;
					}
				} else if (a.equals("e")) {
					// A participant leaving who had joined is a hangup (1); one never in
					// joinedList is recorded as rejected (3).
					if (ConferenceListActivity.ongoing_name.equals(number)) {
						if (SessionInfo.getInstance().joinedList
								.containsKey(id)) {
							SessionInfo.getInstance().setLast(id);
							actionType = 1;
							SessionInfo.getInstance()
									.add(id, role, false, false);
						} else {
							SessionInfo.getInstance().setLast(id);
							ContactItem info = new ContactItem();
							SessionInfo.getInstance().rejectedList.put(id, info);
							SessionInfo.getInstance()
									.add(id, role, false, false);
							actionType = 3;
						}
						applicants.clear();
						applicants.addAll(SessionInfo.getInstance().applicants);
						for (String s : applicants) {
							if (id.equals(s)) {
								SessionInfo.getInstance().applicants.remove(s);
								// Ending an applicant's pending application returns right away, so
								// the calllogs_update broadcast and the tc-specific broadcasts at
								// the end are skipped for this message, and any later <U> entries
								// are left unprocessed.
								return true;
							}
						}
					} else {
						return true;
					}
				}

			}

		}
		Intent i = new Intent("calllogs_update");
		context.sendBroadcast(i);
		if (tc != null && tc.equals("3")) {
			// A non-empty switch number means the conference can be reserved; the reservation
			// details are broadcast instead of handling the control list.
			if (!(switchNumber == null || switchNumber.equals(""))) {
				Intent intent = new Intent("can_reserve");
				intent.putExtra("number", number);
				intent.putExtra("switch_number", switchNumber);
				intent.putExtra("starttime", con_startTime);
				intent.putExtra("passcode", con_passcode);
				context.sendBroadcast(intent);
			} else {
				// a="d" with no switch number removes the conference from both lists (first match
				// only, removal followed by break so the iterator is not reused) and reports code
				// 99 with the result.
				if (con_userName != null && con_userName.equals("d")) {
					Iterator<String> iter = ServerInfo.getInstance().controlList
							.iterator();
					while (iter.hasNext()) {
						String n = iter.next();
						if (n.equals(number)) {
							ServerInfo.getInstance().controlList.remove(n);
							break;
						}
					}
					iter = ServerInfo.getInstance().allList.iterator();
					while (iter.hasNext()) {
						String n = iter.next();
						if (n.equals(number)) {
							ServerInfo.getInstance().allList.remove(n);
							break;
						}
					}
					Intent callTsxChangedIntent = new Intent(
							"com.service.CALL_TSX_INFO");
					callTsxChangedIntent.putExtra("call_tsx_info", 99);
					callTsxChangedIntent.putExtra("number", number);
					callTsxChangedIntent.putExtra("status", con_result);
					context.sendBroadcast(callTsxChangedIntent);
				}
			}
			if (ConferenceListActivity.ongoing_name.equals(number)) {
				// With no "a" attribute the last participant action code is reported: 0
				// join/unmute, 1 hangup or leave, 3 rejected, or -1 when no entry set one.
				if (con_userName == null) {
					Intent callTsxChangedIntent = new Intent(
							"com.service.CALL_TSX_INFO");
					callTsxChangedIntent.putExtra("call_tsx_info", actionType);
					context.sendBroadcast(callTsxChangedIntent);
				}
			}

		} else if(tc != null && tc.equals("4")){
			if (!(switchNumber == null || switchNumber.equals(""))) {
				Intent intent = new Intent("can_reserve");
				intent.putExtra("number", number);
				intent.putExtra("switch_number", switchNumber);
				intent.putExtra("starttime", con_startTime);
				intent.putExtra("passcode", con_passcode);
				context.sendBroadcast(intent);
			} else {
				if (con_userName != null && con_userName.equals("d")) {
					Iterator<String> iter = ServerInfo.getInstance().controlList
							.iterator();
					while (iter.hasNext()) {
						String n = iter.next();
						if (n.equals(number)) {
							ServerInfo.getInstance().controlList.remove(n);
							break;
						}
					}
					iter = ServerInfo.getInstance().allList.iterator();
					while (iter.hasNext()) {
						String n = iter.next();
						if (n.equals(number)) {
							ServerInfo.getInstance().allList.remove(n);
							break;
						}
					}
					Intent callTsxChangedIntent = new Intent(
							"com.service.CALL_TSX_INFO");
					callTsxChangedIntent.putExtra("call_tsx_info", 99);
					callTsxChangedIntent.putExtra("number", number);
					callTsxChangedIntent.putExtra("status", con_result);
					context.sendBroadcast(callTsxChangedIntent);
				}
			}
			if (ConferenceListActivity.ongoing_name.equals(number)) {
				if (con_userName == null) {
					Intent callTsxChangedIntent = new Intent(
							"com.service.CALL_TSX_INFO");
					callTsxChangedIntent.putExtra("call_tsx_info", actionType);
					context.sendBroadcast(callTsxChangedIntent);
				}
			}

		}

		return false;
	}

	/**
	 * Handle a notification entry: persist a notification message locally, broadcast it to the
	 * UI, and show a status-bar notification when the user enabled the "set_notify" preference.
	 */
	private static void parseNotifyXmlMsg(Element item, Context context) {
		final PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(
				context);
		try {
			String body = item.getText();
			String time = item.attributeValue("t");
			Log.i("ParseXmlUtils", "parse Notification Message:" + time + "," + body);
			// The pattern is reapplied on every call because the formatter is shared static state;
			// SimpleDateFormat is not thread-safe, so concurrent calls can corrupt parsing.
			formatter.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
			Date date = formatter.parse(time);
			String[] webview_info = parseWebXml(body);
			String type = SERVER_MIME_TYPE_TEXT_PLAIN;
			// The body counts as a webview message only when parseWebXml returns both the first
			// and fourth fields.
			if (!(webview_info[0] == null || webview_info[3] == null)) {
				type = SERVER_MIME_TYPE_WEBVIEW;
			}

			String msg_tag = "消息中心";
			if ("wm".equals(item.getName())) {
				msg_tag = "会议通知";
				if (body.contains(context.getResources().getString(
						R.string.meeting_number))) {
					String setConferenceNumber = prefProviderWrapper
							.getPreferenceStringValue(
									"set_conference_number", null);
					int first = body.indexOf(context.getResources().getString(
							R.string.meeting_number));
					int second = body.indexOf(context.getResources().getString(
							R.string.meeting_passcode));
					// The offset 8 is a fixed character count after the start of the
					// meeting-number label, not the label's own length; if that string resource
					// changes length, the extracted number shifts. A missing passcode label makes
					// second -1 and substring throws, which the catch below swallows, so the
					// message is then never stored.
					String n = body.substring(first + 8, second);
					EmiCallApplication app = (EmiCallApplication) context
							.getApplicationContext();
					CommonsUtils.checkConferenceNumber(setConferenceNumber,
							context, n, app, prefProviderWrapper);
				}
			} else if ("ww".equals(item.getName())) {
				msg_tag = "工资单";
			} else if ("wf".equals(item.getName())) {
				msg_tag = SipMessage.FEEDBACK_TAG;
			}

			// "wc" messages get a timestamp far in the future
			long timeStamp = date.getTime();
			if ("wc".equals(item.getName())) {
				// The added constant is 3153600000000 ms, which is 365 days of 86400 s times 100,
				// so about one hundred years; sorting by timestamp keeps these entries after every
				// ordinary message.
				timeStamp = date.getTime() + 3153600000000l;
			}
			SipMessage msg = new SipMessage(msg_tag, "SELF", "",
					body, type, timeStamp, 1, msg_tag, "", msg_tag);
			ContentResolver cr = context.getContentResolver();
			cr.insert(SipMessage.MESSAGE_URI, msg.getContentValues());

			// 向未读消息界面发送消息
			Intent intent = new Intent("com.service.MESSAGE_RECEIVED");
			intent.putExtra("mime_type", msg.getMimeType());
			intent.putExtra("sender", msg.getFrom());
			intent.putExtra("body", msg.getBody());
			context.sendBroadcast(intent);
			EmiCallApplication app = (EmiCallApplication) context
					.getApplicationContext();
			if (prefProviderWrapper
					.getPreferenceBooleanValue("set_notify")) {
				app.getNotificationManager().showNotificationForMessage(msg);
			}
		} catch (Exception e) {
			Log.e("ParseXmlUtils", "parserServerMsg(),, case: " + "notify msg"
					+ ", date Exception...");
			e.printStackTrace();
		}

	}
}
