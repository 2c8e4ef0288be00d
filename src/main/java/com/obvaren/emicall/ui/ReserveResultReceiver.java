/*
 * Handles ordered broadcasts for ReserveActivity. On a successful reservation it builds an
 * invitation text, sends it to each participant by chat message or SMS, stores a copy for the
 * user, writes a call-log row and finishes the activity. On selected call-failure codes it only
 * resets the reservation state. The invitation text is built once and reused for chat messages,
 * the local inbox entry and the SMS body, so it must be complete before the participant loop runs.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.attendanceCard.LoadCalendarTask;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CalendarEventHelper;
import com.obvaren.emicall.utils.CalendarPrefs;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.MimeTypes;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.account.WebUrlManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 处理会议预约结果
 */
final class ReserveResultReceiver extends BroadcastReceiver {
    /**
     * Supplies the title, duration, type and participant list, and is finished after a successful
     * reservation.
     */
    final ReserveActivity activity;

    ReserveResultReceiver(ReserveActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if (action.equals("can_reserve")) {
            // abortBroadcast stops lower-priority receivers from also handling this ordered
            // broadcast.
            abortBroadcast();
            StringBuilder strbul = new StringBuilder("");
            String number = intent.getStringExtra("switch_number");
            String startTime = intent.getStringExtra("starttime");
            // Any is_record value that parses to a positive integer marks the meeting as recorded.
            boolean is_record = StringUtils2.toInt(intent.getStringExtra("is_record"))>0?true:false;

            TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
            Calendar ca = Calendar.getInstance();
            ca.setTimeZone(timeZone);
            // starttime holds seconds since the epoch; multiplying by 1000 gives milliseconds, and
            // the calendar fields are read in the Asia/Shanghai zone whatever the device zone is.
            long msec = Long.parseLong(startTime) * 1000;
            ca.setTimeInMillis(msec);
            final int year = ca.get(Calendar.YEAR);
            final int month = ca.get(Calendar.MONTH);
            final int day = ca.get(Calendar.DAY_OF_MONTH);
            final int hour = ca.get(Calendar.HOUR_OF_DAY);
            final int minute = ca.get(Calendar.MINUTE);
            // Builds a year-MM-dd HH:mm string with zero padding; MONTH is zero-based, so month
            // field 2 prints as 03, day 7 as 07, and hour 9 with minute 5 as 09:05.
            String time = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day) + " " + (hour < 10 ? "0" + hour : hour)
                    + ":" + (minute < 10 ? "0" + minute : minute);

            PreferenceStore ps = new PreferenceStore(context);
            // The stored conference number is null when the preference was never set, and it is
            // passed with the new switch number to syncConferenceContact.
            String setConferenceNumber = ps.getString("set_conference_number", null);
            Logger.info("ReserveActivity", "onReceive...ACTION_CAN_RESERVE,setConferenceNumber:"+setConferenceNumber+",number:"+number);
            CommonUtils.syncConferenceContact(setConferenceNumber, context, number,activity.app, ps);
            // The switch number and passcode appear in the invitation text, while op identifies
            // the conference in chat messages, calendar lookups and the call-log row.
            String passcode = intent.getStringExtra("passcode");
            String op = intent.getStringExtra("number");
            // The invitation opens with the sender's local display name followed by the invite
            // phrase, then one labelled line per meeting detail.
            strbul.append(ReserveActivity.getLocalName(activity, EmiCallApplication.getCurrentSipProfile().accountName)
                    + activity.getResources().getString(R.string.invite_to_meeting) + "\n");
            strbul.append(activity.getResources().getString(R.string.meeting_title) +":"+ activity.titleText.getText().toString() + "\n");
            strbul.append(activity.getResources().getString(R.string.meeting_starttime) +":"+ time + "\n");
            strbul.append(activity.getResources().getString(R.string.meeting_duration) +":"+ activity.durationText.getText().toString() + "\n");
            strbul.append(activity.getResources().getString(R.string.meeting_number)+ number + "\n");
            strbul.append(activity.getResources().getString(R.string.meeting_passcode)+ passcode + "\n");
            strbul.append(activity.getResources().getString(R.string.meeting_info));

            // Collects SMS recipients into a smsto: URI, with a semicolon after each one.
            StringBuilder sb = new StringBuilder();
            sb.append("smsto:");
            ContactItem self = UserSession.getInstance().getCurrentContact();
            // Each participant phone takes one of three paths: an unknown phone goes only into the
            // SMS list, a known contact other than the user gets a chat message and its mobile is
            // added, and the user's own number gets a local inbox entry and calendar handling.
            for (String s : activity.participantsAdapter.getPhones()) {
                Logger.info("ReserveActivity", "onReceive...,s:"+s+",self.mobile:"+self.mobile);
                if (!s.equals(self.mobile)) {
                    List<ContactItem> recieverItems = ContactCache.getInstance().queryContactsByAnyPhone(s);
                    // A phone with no matching contact can only be reached by SMS, so it is added
                    // as typed and no chat message is sent.
                    if (recieverItems == null || recieverItems.size()==0) {
                        sb.append(s +";");
                        continue;
                    }
                    // One phone can match several contacts; each match gets a chat message, and
                    // matches with an empty mobile are left out of the SMS list.
                    for (ContactItem contactItem : recieverItems) {
                        if (!TextUtils.isEmpty(contactItem.mobile)) {
                            sb.append(contactItem.mobile + ";");
                        }
                        System.setProperty("user.timezone", "GMT + 08");
                        long time1 = System.currentTimeMillis();
                        Logger.info("ReserveActivity", "recieverItems.esn:"+contactItem.n_esnhead);
                        //判断是否为本集团内成员
                        if (contactItem.n_esnhead.equals(UserSession.getInstance().getEsnHead())) {
                            // Within the same enterprise, an address is the user name or contact
                            // number, an underscore, and the enterprise id as 8-digit lowercase
                            // hex; for example an id of 255 becomes 000000ff. These messages use
                            // type "1".
                            String chatterAddress = UserSession.getInstance().getUserName() + "_" + String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
                            String xmlid = BuildXmlUtils.extractUsername(CommonUtils.extractUserId(chatterAddress)) + "_" + time1;
                            String sendToaddress = (new StringBuilder(String.valueOf(contactItem.number))).append("_").append(String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()))).toString();
                            // Appending "000" to startTime turns seconds into a millisecond string
                            // without arithmetic.
                            EmiCallAgent.getInstance().sendMessage2(BuildXmlUtils.buildTcP2PMessageXml(strbul.toString(), chatterAddress, sendToaddress, "1", startTime + "000", op, activity.app.isReceiptState()),
                                    sendToaddress);
                        } else
                        // 判断不是本集团成员
                        {
                            // Outside the enterprise, both addresses are prefixed with their esn
                            // head and the message is sent with type "11".
                            String chatterAddress = UserSession.getInstance().getEsnHead() + UserSession.getInstance().getUserName() + "_" + String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
                            String xmlid = BuildXmlUtils.extractUsername(CommonUtils.extractUserId(chatterAddress)) + "_" + time1;
                            String sendToaddress = (new StringBuilder(String.valueOf(contactItem.n_esnhead))).append(contactItem.number).append("_")
                                    .append(String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()))).toString();
                            EmiCallAgent.getInstance().sendMessage2(BuildXmlUtils.buildTcP2PMessageXml(strbul.toString(), chatterAddress, sendToaddress, "11", startTime + "000", op, activity.app.isReceiptState()),
                                    sendToaddress);
                        }
                    }
                } else if (s.equals(self.mobile)) {
                    final long t = System.currentTimeMillis();
                    // The user's own copy is not sent; it is inserted directly into the local chat
                    // store under the message-center sender.
                    ChatMessage msg = new ChatMessage("消息中心", "SELF", "", strbul.toString(),
                            MimeTypes.TEXT_MIME_TYPE, t, 1, "消息中心", "", "消息中心");
                    activity.getContentResolver().insert(ChatMessage.CONTENT_URI, msg.toContentValues());

                    System.setProperty("user.timezone", "GMT + 08");
                    // A calendar event is added only when the meeting starts more than ten minutes
                    // (600000 ms) from now; if no calendar is bound, LoadCalendarTask runs
                    // instead.
                    if (msec - System.currentTimeMillis() > 10*60*1000) {
                        if(CalendarPrefs.isCalendarBound(activity.app)){
                            CalendarEventHelper.addTelConfCalEvent(activity.app,msec,op);
                        } else{
                            new LoadCalendarTask(activity.app).execute();
                        }
                    } else{
                        // For a meeting starting within ten minutes, addCalEvent runs only when an
                        // event row already exists for this conference number, and the cursor is
                        // closed whether or not it had rows.
                        Cursor mCur = activity.getContentResolver().query(CalendarPrefs.CALENDAR_EVENT_URI, new String[]{"calendar_event_id"}, "number= ?", new String[]{op}, null);
                        if(mCur!=null&&mCur.getCount()!=0)
                            CalendarEventHelper.addCalEvent(activity.app,op);
                        if(mCur!=null)mCur.close();
                    }

                    // Broadcasts the new inbox message with its type, sender and body, then shows
                    // a notification for it.
                    Intent new_message_intent = new Intent("com.service.MESSAGE_RECEIVED");
                    new_message_intent.putExtra("mime_type", msg.getMimeType());
                    new_message_intent.putExtra("sender", msg.getSender());
                    new_message_intent.putExtra("body", msg.getBody());
                    activity.sendBroadcast(new_message_intent);
                    NotificationHelper.getInstance(activity).showMessageNotification(msg);
                }
            }

            // The SMS composer opens only when the message toggle is on and at least one recipient
            // was added after the bare smsto: prefix.
            if (activity.messageToggle.isChecked()) {
                if (!"smsto:".equals(sb.toString())) {
                    Uri uri = Uri.parse(sb.toString());
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", strbul.toString());
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(it);
                }
            }
            // The reservation state is reset before the call-log row is written and the activity
            // finishes.
            activity.resetReserveState();
            StringBuilder participants = new StringBuilder();
            for (String participant : activity.participantsAdapter.getPhones()) {
                Logger.info("ReserveActivity", "Num:"+participant);
                // Each participant is stored with a leading 9 and a separating semicolon; for
                // example phones 123 and 456 give 9123;9456 once the trailing semicolon is
                // removed.
                participants.append("9" + participant);
                participants.append(";");
            }
            participants.deleteCharAt(participants.length() - 1);

            ContentValues values = new ContentValues();
            values.put("number", op);
            boolean contains = false;
            // Adds op to the shared server list only when it is not already there, so reserving
            // the same number again does not duplicate it.
            for(String le:ServerInfo.getInstance().allList){
                if(le.equals(op)){
                    contains = true;
                    break;
                }
            }
            if(!contains){
                ServerInfo.getInstance().allList.add(op);
            }
            values.put("date",System.currentTimeMillis());
            values.put("participants", participants.toString());
            values.put("type", 2);
            values.put("new", 0);
            // Stores the duration in seconds, converted from the duration label by
            // ReserveActivity.
            values.put("duration", String.valueOf(ReserveActivity.getDurationSeconds(activity, activity.durationText.getText().toString())));
            values.put("account_id", "");
            values.put("status_code", "");
            // status_text keeps the switch number and numberlabel keeps the formatted start time.
            values.put("status_text", number);
            values.put("name",activity.titleText.getText().toString());
            values.put("numberlabel",time);
            // Keeps the type text before the room suffix; RoomListLoadThread builds these labels
            // by appending that suffix, so a label of "10" plus the suffix is stored as "10".
            values.put("numbertype", activity.typeText.getText().toString().substring(0, activity.typeText.getText().toString().indexOf(activity.getResources().getString(R.string.room))));

            values.put("is_record", is_record);

            DBHelper.getInstance().upsertCallLogValues(values);

            Intent i = new Intent("calllogs_update");
            // ContentValues is Parcelable, so the whole row written above travels with the
            // calllogs_update broadcast.
            i.putExtra("call_log_info", values);
            activity.sendBroadcast(i);
            activity.finish();
        } else if (action.equals("com.obvaren.emicall.action.CALL_FAILED")) {
            // Only these failure codes reset the reservation; any other code, or a missing extra
            // (read as 0), leaves the state unchanged.
            final int code = intent.getIntExtra("code", 0);
            if (code == 861 || code == 851 || code == 850 || code == 863 || code == 862 || code == 860 || code == 869)
                activity.resetReserveState();
        }
    }
}
