/*
 * Broadcast receiver that finishes the meeting flows begun by ConferenceListReceiver's
 * SHOW_DIALOG, reading the title, duration, participants, key and start time that SHOW_DIALOG left
 * on the activity. On can_reserve it formats the start time, builds an invitation text, delivers
 * it to each known participant, either as a local message-center entry for the current user or as
 * an XML message through EmiCallAgent for others, then upserts a call-log row and broadcasts
 * calllogs_update. On CALL_FAILED it closes the progress dialog for a fixed set of codes and marks
 * the meeting canceled for one of them. On CALL_TSX_INFO value 99 it sends cancellation notices
 * and passes a collected smsto list to showSendSmsDialog. A SHOW_DIALOG broadcast therefore has to
 * come before these actions.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.CacheRegistry;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.attendanceCard.LoadCalendarTask;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CalendarEventHelper;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds only the activity; the meeting state it reads and writes lives on ConferenceListActivity,
 * ServerInfo and the content providers.
 */
final class MeetingReceiver extends BroadcastReceiver {
    final ConferenceListActivity activity;

    MeetingReceiver(ConferenceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("ConferenceListActivity", "meetingReceiver action:" + action);
        if (action.equals("can_reserve")) {
            StringBuilder stringBuilder = new StringBuilder("");
            String number = intent.getStringExtra("switch_number");
            String startTime = intent.getStringExtra("starttime");
            // is_record counts as true for any value StringUtils2.toInt turns into a positive
            // number; the flag is stored in the call-log row at the end.
            boolean z = StringUtils2.toInt(intent.getStringExtra("is_record")) > 0;
            // The start time is read in the Asia/Shanghai zone whatever the device zone is, so the
            // text built below is the same on every device.
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
            Calendar instance = Calendar.getInstance();
            long parseLong;
            try {
                // starttime is epoch seconds, multiplied by 1000 below; if it is missing or not a
                // number, Long.parseLong throws NumberFormatException and the broadcast is dropped
                // before anything is written.
                parseLong = Long.parseLong(startTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            instance.setTimeZone(timeZone);
            instance.setTimeInMillis(1000L * parseLong);
            // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
            // MINUTE; MONTH is zero-based, hence the + 1 below.
            int i = instance.get(1);
            int i2 = instance.get(2);
            int i3 = instance.get(5);
            int i4 = instance.get(11);
            int i5 = instance.get(12);
            StringBuilder append = new StringBuilder().append(i).append("-");
            Object monthText;
            // Month, day, hour and minute are padded to two digits: month index 2 becomes 03,
            // minute 5 becomes 05 and 11 stays 11, giving a yyyy-MM-dd HH:mm text.
            if (i2 + 1 < 10) {
                monthText = "0" + (i2 + 1);
            } else {
                monthText = i2 + 1;
            }
            String startTimeText = append.append(monthText).append("-")
                    .append(i3 < 10 ? (Object) ("0" + i3) : (Object) Integer.valueOf(i3)).append(" ")
                    .append(i4 < 10 ? (Object) ("0" + i4) : (Object) Integer.valueOf(i4)).append(":")
                    .append(i5 < 10 ? (Object) ("0" + i5) : (Object) Integer.valueOf(i5)).toString();
            PreferenceStore preferenceStore = new PreferenceStore(context);
            // Passes the set_conference_number preference, null when unset, and the switch number
            // to CommonUtils.syncConferenceContact before the invitation is composed.
            CommonUtils.syncConferenceContact(preferenceStore.getString("set_conference_number", null), context, number,
                    activity.app, preferenceStore);
            String passcode = intent.getStringExtra("passcode");
            // number is the conference number used for calendar entries, message payloads and the
            // call-log key, while switch_number is what the invitation text shows.
            String conferenceNumber = intent.getStringExtra("number");
            // The invitation opens with the current user's contact name, then title, start time,
            // duration, switch number and passcode, each on its own line.
            stringBuilder.append(activity.getContactName(EmiCallApplication.getCurrentSipProfile().number)
                    + activity.getResources().getString(R.string.invite_to_meeting) + "\n");
            stringBuilder.append(activity.getResources().getString(R.string.meeting_title) + ":" + activity.unusedText1 + "\n");
            stringBuilder.append(activity.getResources().getString(R.string.meeting_starttime) + ":" + startTimeText + "\n");
            long durationSeconds;
            try {
                // unusedText2 comes from SHOW_DIALOG's duration extra; if it is null or not a
                // number the method returns here, after the contact sync but before any message,
                // dialog dismissal or database write.
                durationSeconds = Long.parseLong(activity.unusedText2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            // Duration is in seconds and compared in whole minutes by integer division: 1800 and
            // 1830 both give 30 and the half-hour label, 7200 gives 120 and the two-hour label,
            // and a value matching none, such as 5400 (90), keeps the one-hour default.
            String durationText = activity.getResources().getString(R.string.tele_conference_duration_one_hour);
            if (durationSeconds / 60L == 30L) {
                durationText = activity.getResources().getString(R.string.tele_conference_duration_half_hour);
            } else if (durationSeconds / 60L == 60L) {
                durationText = activity.getResources().getString(R.string.tele_conference_duration_one_hour);
            } else if (durationSeconds / 60L == 120L) {
                durationText = activity.getResources().getString(R.string.tele_conference_duration_two_hour);
            } else if (durationSeconds / 60L == 240L) {
                durationText = activity.getResources().getString(R.string.tele_conference_duration_four_hour);
            } else if (durationSeconds / 60L == 360L) {
                durationText = activity.getResources().getString(R.string.tele_conference_duration_six_hour);
            } else if (durationSeconds / 60L == 480L) {
                durationText = activity.getResources().getString(R.string.tele_conference_duration_eight_hour);
            }
            stringBuilder.append(activity.getResources().getString(R.string.meeting_duration) + ":" + durationText + "\n");
            stringBuilder.append(activity.getResources().getString(R.string.meeting_number) + number + "\n");
            stringBuilder.append(activity.getResources().getString(R.string.meeting_passcode) + passcode + "\n");
            stringBuilder.append(activity.getResources().getString(R.string.meeting_info));
            // unusedText4 is the semicolon-separated participant list set by SHOW_DIALOG and must
            // be non-null here.
            String[] split = activity.unusedText4.split(";");
            // smsSent, copied from the multi extra, skips delivery to every participant, but the
            // dialog is still dismissed and the call-log row still saved.
            if (!activity.smsSent) {
                for (String participant : split) {
                    // Only a single leading 9 is stripped before lookup, so a participant written
                    // as 9 followed by a number is matched as that number.
                    if (participant.startsWith("9")) {
                        participant = participant.substring(1);
                    }
                    ContactItem contactByPhone = LocalContactDBHelper.getInstance().getContactByPhone(participant);
                    // Participants not found in the local contact database get no message.
                    if (contactByPhone != null) {
                        String str = contactByPhone.number;
                        // The current user's own entry is written straight into the chat provider
                        // under the fixed sender label instead of going over the network.
                        if (str.equals(EmiCallApplication.getCurrentSipProfile().number)) {
                            Date date = new Date();
                            ChatMessage chatMessage = new ChatMessage("消息中心", "SELF", "", stringBuilder.toString(), GroupXmlUtils.TEXT_MIME_TYPE, date.getTime(), 1, "消息中心", "", "消息中心");
                            activity.getContentResolver().insert(ChatMessage.CONTENT_URI, chatMessage.toContentValues());
                            System.setProperty("user.timezone", "GMT + 08");
                            // A meeting starting more than 600000 ms (10 minutes) from now gets a
                            // calendar event when a calendar is bound, otherwise LoadCalendarTask
                            // runs; a start 15 minutes ahead takes this path, one 5 minutes ahead
                            // takes the else branch.
                            if ((1000L * parseLong) - System.currentTimeMillis() > 600000L) {
                                if (CalendarPrefs.isCalendarBound(activity.app)) {
                                    CalendarEventHelper.addTelConfCalEvent(activity.app, 1000L * parseLong, conferenceNumber);
                                } else {
                                    new LoadCalendarTask(activity.app).execute(new Void[0]);
                                }
                            } else {
                                // For a meeting within 10 minutes or already past, addCalEvent
                                // runs only when the calendar event table already holds a row for
                                // this conference number; the cursor is closed either way.
                                Cursor query = activity.getContentResolver().query(CalendarPrefs.CALENDAR_EVENT_URI, new String[]{"calendar_event_id"}, "number= ?", new String[]{conferenceNumber}, null);
                                if (query != null && query.getCount() != 0) {
                                    CalendarEventHelper.addCalEvent(activity.app, conferenceNumber);
                                }
                                if (query != null) {
                                    query.close();
                                }
                            }
                            // Announces the new message to in-app receivers through
                            // MESSAGE_RECEIVED and raises a notification through the call service.
                            Intent intent2 = new Intent("com.service.MESSAGE_RECEIVED");
                            intent2.putExtra("mime_type", chatMessage.getMimeType());
                            intent2.putExtra("sender", chatMessage.getSender());
                            intent2.putExtra("body", chatMessage.getBody());
                            activity.sendBroadcast(intent2);
                            activity.app.getCallService().showMessageNotification(chatMessage);
                        } else {
                            System.setProperty("user.timezone", "GMT + 08");
                            long currentTimeMillis = System.currentTimeMillis();
                            Logger.info("ConferenceListActivity", "recieverItems.esn:" + contactByPhone.n_esnhead);
                            // Contacts in the user's own ESN head are addressed without the head
                            // prefix and with type 1; others get the head prepended to both sender
                            // and receiver and type 11.
                            if (contactByPhone.n_esnhead.equals(UserSession.getInstance().getEsnHead())) {
                                UserSession.getInstance();
                                // Sender and receiver ids end in _ and the enterprise id as 8 hex
                                // digits, so enterprise id 255 gives _000000ff; Integer.parseInt
                                // throws NumberFormatException on a non-numeric enterprise id.
                                String str2 = UserSession.getUserName() + "_" + String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                String messageId = BuildXmlUtils.extractUsername(CommonUtils.extractUserId(str2)) + "_" + currentTimeMillis;
                                String receiver = contactByPhone.number + "_" + String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                // The start time is sent in milliseconds by appending 000 to the
                                // seconds string, together with the conference number and the
                                // app's receipt setting.
                                EmiCallAgent.getInstance().sendMessage2(BuildXmlUtils.buildTcP2PMessageXml(stringBuilder.toString(), str2, receiver, "1", startTime + "000", conferenceNumber, activity.app.isReceiptState()), receiver);
                            } else {
                                String esnHead = UserSession.getInstance().getEsnHead();
                                UserSession.getInstance();
                                String str3 = esnHead + UserSession.getUserName() + "_" + String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                String messageId = BuildXmlUtils.extractUsername(CommonUtils.extractUserId(str3)) + "_" + currentTimeMillis;
                                String receiver = contactByPhone.n_esnhead + contactByPhone.number + "_" + String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                EmiCallAgent.getInstance().sendMessage2(BuildXmlUtils.buildTcP2PMessageXml(stringBuilder.toString(), str3, receiver, "11", startTime + "000", conferenceNumber, activity.app.isReceiptState()), receiver);
                            }
                        }
                    }
                }
            }
            // Reached whether or not participants were messaged, so the dialog from SHOW_DIALOG
            // closes in both cases.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("number", conferenceNumber);
            // The conference number is added to ServerInfo.allList only when no equal entry
            // exists, so reserving the same number twice leaves one entry.
            boolean z3 = false;
            for (String str4 : ServerInfo.getInstance().allList) {
                if (str4.equals(conferenceNumber)) {
                    z3 = true;
                    break;
                }
            }
            if (!z3) {
                ServerInfo.getInstance().allList.add(conferenceNumber);
            }
            // Several columns carry meeting data: participants the raw list, duration the seconds
            // text, status_text the switch number, name the title, numberlabel the formatted start
            // time, numbertype the room from SHOW_DIALOG; type is fixed at 2 and new at 0.
            contentValues.put("date", Long.valueOf(System.currentTimeMillis()));
            contentValues.put("participants", activity.unusedText4);
            contentValues.put("type", Integer.valueOf(2));
            contentValues.put("new", Integer.valueOf(0));
            contentValues.put("duration", activity.unusedText2);
            contentValues.put("account_id", "");
            contentValues.put("status_code", "");
            contentValues.put("status_text", number);
            contentValues.put("name", activity.unusedText1);
            contentValues.put("numberlabel", startTimeText);
            contentValues.put("numbertype", activity.unusedText3);
            contentValues.put("is_record", Boolean.valueOf(z));
            DBHelper.getInstance();
            // The row is upserted first, then the same values travel with calllogs_update, so
            // ConferenceListReceiver reloads the list and dismisses the dialog.
            DBHelper.upsertCallLogValues(contentValues);
            Intent intent3 = new Intent("calllogs_update");
            intent3.putExtra("call_log_info", contentValues);
            activity.sendBroadcast(intent3);
            return;
        }
        if (action.equals("com.obvaren.emicall.action.CALL_FAILED")) {
            int intExtra = intent.getIntExtra("code", 0);
            // Only these seven codes close the dialog; any other code, including the default 0
            // when code is missing, leaves it open.
            if (intExtra == 861 || intExtra == 851 || intExtra == 858 || intExtra == 863 || intExtra == 862 || intExtra == 860 || intExtra == 869) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                // Code 858 also sets account_id to canceled on call-log rows whose number equals
                // unusedText5, then sends calllogs_update so the list reloads.
                if (intExtra == 858) {
                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("account_id", "canceled");
                    activity.getContentResolver().update(CallLogContract.CONTENT_URI, contentValues2, "number=?", new String[]{activity.unusedText5});
                    Intent intent4 = new Intent("calllogs_update");
                    activity.sendBroadcast(intent4);
                }
            }
        } else if (action.equals("com.service.CALL_TSX_INFO")) {
            // Any transaction info closes the dialog, whatever its value.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            int tsxInfo = intent.getExtras().getInt("call_tsx_info");
            String stringExtra = intent.getStringExtra("number");
            switch (tsxInfo) {
                case 99:
                    // Only value 99 for the meeting keyed by unusedText5 is handled; replies for
                    // other numbers are ignored, and the number extra must be non-null for this
                    // comparison.
                    if (stringExtra.equals(activity.unusedText5)) {
                        StringBuilder stringBuilder2 = new StringBuilder("");
                        stringBuilder2.append(activity.getContactName(EmiCallApplication.getCurrentSipProfile().number)
                                + activity.getResources().getString(R.string.cancel_meeting) + "\n");
                        stringBuilder2.append(activity.getResources().getString(R.string.meeting_title) + ":" + activity.unusedText1 + "\n");
                        stringBuilder2.append(activity.getResources().getString(R.string.meeting_starttime) + ":" + activity.unusedText6);
                        // Collects smsto recipients: the mobile of each matched contact that has
                        // one, plus raw numbers with no cached contact, each followed by a
                        // semicolon.
                        StringBuilder stringBuilder3 = new StringBuilder("smsto:");
                        String[] split2 = activity.unusedText4.split(";");
                        UserSession.getInstance();
                        ContactItem selfContact = UserSession.getCurrentContact();
                        for (String str42 : split2) {
                            if (str42.startsWith("9")) {
                                str42 = str42.substring(1);
                            }
                            // Here the user is recognised by the stripped number equal to the
                            // current contact's mobile, unlike the SIP-number check used on
                            // can_reserve.
                            if (str42.equals(selfContact.mobile)) {
                                Date date2 = new Date();
                                ChatMessage chatMessage2 = new ChatMessage("消息中心", "SELF", "", stringBuilder2.toString(), GroupXmlUtils.TEXT_MIME_TYPE, date2.getTime(), 1, "消息中心", "", "消息中心");
                                activity.getContentResolver().insert(ChatMessage.CONTENT_URI, chatMessage2.toContentValues());
                                Intent intent5 = new Intent("com.service.MESSAGE_RECEIVED");
                                intent5.putExtra("mime_type", chatMessage2.getMimeType());
                                intent5.putExtra("sender", chatMessage2.getSender());
                                intent5.putExtra("body", chatMessage2.getBody());
                                activity.sendBroadcast(intent5);
                                activity.app.getCallService().showMessageNotification(chatMessage2);
                            } else {
                                CacheRegistry.getInstance();
                                // Every cached contact sharing the number gets a cancellation
                                // message followed by a calendar call for the conference number;
                                // numbers with no cached contact are only added to the SMS list.
                                List<ContactItem> contactsByNumber = CacheRegistry.getContactsByNumber(str42);
                                if (contactsByNumber != null && contactsByNumber.size() != 0) {
                                    for (ContactItem contactItem : contactsByNumber) {
                                        if (!TextUtils.isEmpty(contactItem.mobile)) {
                                            stringBuilder3.append(contactItem.mobile + ";");
                                        }
                                        long currentTimeMillis2 = System.currentTimeMillis();
                                        Logger.info("ConferenceListActivity", "recieverItems.esn:" + contactItem.n_esnhead);
                                        if (contactItem.n_esnhead.equals(UserSession.getInstance().getEsnHead())) {
                                            UserSession.getInstance();
                                            String sender = UserSession.getUserName() + "_" + String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                            String messageId = BuildXmlUtils.extractUsername(CommonUtils.extractUserId(sender)) + "_" + currentTimeMillis2;
                                            String receiver = contactItem.number + "_" + String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                            // Cancellation messages pass -1 in place of a start
                                            // time, with the conference number taken from the
                                            // reply.
                                            EmiCallAgent.getInstance().sendMessage2(BuildXmlUtils.buildTcP2PMessageXml(stringBuilder2.toString(), sender, receiver, "1", "-1", stringExtra, activity.app.isReceiptState()), receiver);
                                            CalendarEventHelper.addCalEvent(activity.app, stringExtra);
                                            // Skips the other-head branch below once the same-head
                                            // message is sent.
                                            continue;
                                        }
                                        String esnHead = UserSession.getInstance().getEsnHead();
                                        UserSession.getInstance();
                                        String sender = esnHead + UserSession.getUserName() + "_" + String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                        String messageId = BuildXmlUtils.extractUsername(CommonUtils.extractUserId(sender)) + "_" + currentTimeMillis2;
                                        String receiver = contactItem.n_esnhead + contactItem.number + "_" + String.format("%08x", Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                        EmiCallAgent.getInstance().sendMessage2(BuildXmlUtils.buildTcP2PMessageXml(stringBuilder2.toString(), sender, receiver, "11", "-1", stringExtra, activity.app.isReceiptState()), receiver);
                                        CalendarEventHelper.addCalEvent(activity.app, stringExtra);
                                    }
                                } else {
                                    stringBuilder3.append(str42 + ";");
                                }
                            }
                        }
                        // The SMS dialog is shown after the loop even when nothing beyond the
                        // smsto: prefix was collected.
                        activity.showSendSmsDialog(stringBuilder3, stringBuilder2);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
