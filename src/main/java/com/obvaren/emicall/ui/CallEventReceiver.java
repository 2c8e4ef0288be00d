/*
 * Reacts to conference broadcasts on behalf of the ConferenceInfoActivity it was built with,
 * reading that activity's launch extras, contact list, SIP profile and progress dialog. A
 * "can_reserve" broadcast builds an invitation text and sends it to each participant in one of
 * three ways: a local chat entry, an in-app message, or a collected SMS recipient. It then saves a
 * call log row and opens the SMS confirm dialog. A CALL_FAILED broadcast with certain codes closes
 * the progress dialog, and code 858 also marks the reservation canceled. A CALL_TSX_INFO status of
 * 99 for this meeting sends a cancellation notice the same way the invitation is sent.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.message.RegisterMessageBuilder;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.GroupXmlUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Package-private and final; every branch works through the one activity passed in, so it should
 * be registered only while that activity is alive.
 */
final class CallEventReceiver extends BroadcastReceiver {
    /**
     * Supplies the current SIP profile, the participant numbers, the progress dialog, the meeting
     * number in type, and the title, duration, contacts and room extras.
     */
    final ConferenceInfoActivity activity;

    CallEventReceiver(ConferenceInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("can_reserve")) {
            String switchNumber; //平台交换机号码
            boolean isRecord;
            StringBuilder text = new StringBuilder("");
            switchNumber = intent.getStringExtra("switch_number");
            String is_record = intent.getStringExtra("is_record");
            // A flag string such as "1" gives true, while "0" or any other value that toInt maps
            // to zero or below gives false.
            if (StringUtils2.toInt(is_record) > 0) {
                isRecord = true;
            } else {
                isRecord = false;
            }
            // The saved conference number is read with a null default and synced together with the
            // platform switch number before any text is built.
            PreferenceStore sp = new PreferenceStore(context);
            String num=sp.getString("set_conference_number",null);
            CommonUtils.syncConferenceContact(num,context,switchNumber,activity.app,sp);
            String passcode = intent.getStringExtra("passcode");
            String num1 = intent.getStringExtra("number");
            // The start time is always shown in Asia/Shanghai time, whatever the device time zone
            // is.
            String timezone = "Asia/Shanghai";
            TimeZone tz = TimeZone.getTimeZone(timezone);
            Calendar is2u = Calendar.getInstance();
            //封装预约时间
            long alarm_time = StringUtils2.toTimestamp(intent.getStringExtra("starttime")) * 1000L;
            is2u.setTimeZone(tz);
            is2u.setTimeInMillis(alarm_time);
            int year = is2u.get(Calendar.YEAR);
            int  month = is2u.get(Calendar.MONTH);
            int date = is2u.get(Calendar.DATE);
            int hour = is2u.get(Calendar.HOUR_OF_DAY);
            int minute = is2u.get(Calendar.MINUTE);
            int year1 = year;
            // Calendar.MONTH counts from zero, so the stored 0 for January is shown as 1.
            int month1 = month + 1;
            int date1 = date;
            int hour1 = hour;
            int minute1 = minute;
            // Builds "yyyy-MM-dd HH:mm" by padding each field below 10 with a leading zero, so
            // month 3 gives "03" while hour 14 stays "14".
            StringBuilder sb = new StringBuilder().append(year1)
                    .append("-");
            if (month1 < 10) {
                sb.append("0");
                sb.append(month1);
            } else {
                sb.append(month1);
            }
            sb.append("-");
            if (date1 < 10) {
                sb.append("0");
                sb.append(date1);
            } else {
                sb.append(date1);
            }
            sb.append(" ");
            if (hour1 < 10) {
                sb.append("0");
                sb.append(hour1);
            } else {
                sb.append(hour1);
            }
            sb.append(":");
            if (minute1 < 10) {
                sb.append("0");
                sb.append(minute1);
            } else {
                sb.append(minute1);
            }
            String starttime = sb.toString().toString();
           // The invitation opens with the domain name resolved from the server host, followed by
           // one labelled line each for title, start time, duration, number and passcode.
           text.append(this.activity
                   .getDomainNameByIp(this.activity.app.getCurrentSipProfile().serverHost)
                    + this.activity.getResources().getString(R.string.invite_to_meeting) + "\n");
            text.append(this.activity.getResources().getString(R.string.meeting_title) + ":"
                    + this.activity.getIntent().getStringExtra("title") + "\n");
            text.append(this.activity.getResources().getString(R.string.meeting_starttime) + ":"
                    + starttime + "\n");
            long count = 0;
            String time = "";
           // The duration extra is read as seconds; a missing or non-numeric value makes parseLong
           // throw NumberFormatException.
           count = Long.parseLong(this.activity.getIntent().getStringExtra("duration"));
            // Minutes are matched to fixed labels, so "3600" gives 60 and then "1小时"; any value
            // outside 30, 60, 120, 240, 360 or 480 minutes leaves the duration text empty.
            if (count / 60 == 30) {
                time = "30分钟";
            }else if (count / 60 == 60) {
                time = "1小时";
            }else if (count / 60 == 120) {
                time = "2小时";
            }else if (count / 60 == 240) {
                time = "4小时";
            }else if (count / 60 == 360) {
                time = "6小时";
            }else if (count / 60 == 480) {
                time = "8小时";
            }
            text.append(this.activity.getResources().getString(R.string.meeting_duration) + ":" +
                    time + "\n");
            text.append(this.activity.getResources().getString(R.string.meeting_number) +
                    switchNumber + "\n");
            text.append(this.activity.getResources().getString(R.string.meeting_passcode) +
                    passcode + "\n");
           text.append(this.activity.getResources().getString(R.string.meeting_info));
            new RegisterMessageBuilder(this.activity.getApplicationContext());
            // SMS recipients are added after the "smsto:" prefix, each one ending in ";".
            StringBuilder sb1 = new StringBuilder("smsto:");
            String[] split = this.activity.contactsPhoneList;
            for (String temp : split) {
                // A leading "9" is removed before the contact lookup, so "9123" is looked up as
                // "123".
                String temp1 = (temp.startsWith("9")) ? temp.substring(1) : temp;
                LocalContactDBHelper localContactDBHelper = LocalContactDBHelper.getInstance();
                ContactItem c1 = localContactDBHelper.getContactByPhone(temp1);
                if (null != c1) {
                    // A contact whose number differs from the server host has its mobile added for
                    // SMS and also falls into the else branch below, so it gets both an SMS entry
                    // and an in-app message.
                    if (c1.number
                            .equals(this.activity.app.getCurrentSipProfile().serverHost) == false) {
                        sb1.append(c1.mobile+";");
                    }
                    // A contact whose number equals the server host gets the text stored as a
                    // local chat message instead of being sent anywhere.
                    if (c1.number
                            .equals(this.activity.app.getCurrentSipProfile().serverHost) == true) {
                        Date b = new Date();
                        ChatMessage m = new ChatMessage(
                                "会议通知",
                                "SELF", "", text.toString(),
                                GroupXmlUtils.TEXT_MIME_TYPE, b.getTime(), 1,
                                "会议通知", "", "会议通知");
                        // The message is inserted first, then MESSAGE_RECEIVED carries its mime
                        // type, sender and body so listeners can react, and the notifier shows it.
                        this.activity.getContentResolver().insert(ChatMessage.CONTENT_URI,
                                m.toContentValues());
                        final Intent intent1 = new Intent(
                                "com.service.MESSAGE_RECEIVED");
                        final String mt = m.getMimeType();
                        final String sender = m
                                .getSender();
                        final String body = m
                                .getBody();
                        intent1.putExtra("mime_type", mt);
                        intent1.putExtra("sender", sender);
                        intent1.putExtra("body", body);
                        this.activity.sendBroadcast(intent1);
                        (this.activity.app)
                                .getMessageNotifier().notifyMessage(m);
                    } else {
                        Logger.info("ConferenceInfoActivity","ToMeetingNotification ");
                        Logger.info("ConferenceInfoActivity","ToMeetingNotification text.toString():"+
                                        text.toString());
                        Logger.info("ConferenceInfoActivity","ToMeetingNotification c.number:"+
                                        c1.number);
                        // The invitation text is wrapped by buildWatermarkXml and sent through the
                        // agent to the contact's number.
                        EmiCallAgent.getInstance().sendMessage2(
                                BuildXmlUtils.buildWatermarkXml(text.toString()),
                                c1.number);
                    }
                } else {//本地通讯录内没有该联系人，只能发送短信
                    // With no local contact, the first character of the stripped number is dropped
                    // and the rest is added as an SMS recipient.
                    String number = temp1.substring(1);
                    sb1.append(number+";");
                }
            }
            // The progress dialog is closed only after every participant has been handled.
            if(this.activity.progressDialog != null)  this.activity.progressDialog.dismiss();
            ContentValues values = new ContentValues();
            values.put("number", num1);//号码

            boolean contains = false;
            // The reservation number is added to the shared allList only if it is absent, so this
            // path never adds a duplicate.
            Iterator<String> iterator = ServerInfo.getInstance().allList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(num1)) {
                    contains = true;
                    break;
                }
            }
            if (contains == false) {
                ServerInfo.getInstance().allList.add(num1);
            }

            // The call log columns are reused for meeting data: status_text holds the switch
            // number, name the title, numberlabel the formatted start time and numbertype the
            // room; type is 2 and new is 0.
            values.put("date", Long.valueOf(System.currentTimeMillis()));//日期
            values.put("participants", this.activity.getIntent().getStringExtra("contacts"));//会议参与人员
            values.put("type", Integer.valueOf(2));
            values.put("new", Integer.valueOf(0));
            values.put("duration",this.activity.getIntent().getStringExtra("duration"));//持续时间
            String log_type_incoming = "";
            values.put("account_id", log_type_incoming);
            String log_status_failed = "";
            values.put("status_code", log_status_failed);
            values.put("status_text", switchNumber);
            values.put("name", this.activity.getIntent().getStringExtra("title"));//会议主题
            values.put("numberlabel", starttime);//会议开始时间
            values.put("numbertype", this.activity.getIntent().getStringExtra("room"));//房间号
            values.put("is_record", Boolean.valueOf(isRecord));

            // The row is upserted before calllogs_update is sent, so listeners that read the
            // ContentValues extra see data that is already stored.
            DBHelper.getInstance().upsertCallLogValues(values);

            Intent intent2 = new Intent("calllogs_update");
            intent2.putExtra("call_log_info", values);
            this.activity.sendBroadcast(intent2);

            // The dialog gets both the SMS recipient URI and the text, so SMS goes out only after
            // the user confirms.
            this.activity.showSmsConfirmDialog(sb1, text);
        } else if (action.equals("com.obvaren.emicall.action.CALL_FAILED")) {
            // A missing code defaults to 0, which matches none of the listed codes, so such a
            // broadcast does nothing.
            final int code = intent.getIntExtra("code", 0);
            if (code == 861 || code == 851 || code == 858 || code == 863 || code == 862 || code == 860) {
                if(this.activity.progressDialog != null)  this.activity.progressDialog.dismiss();

                // Only 858 changes data: rows whose number equals the activity's type get
                // account_id "canceled", a calllogs_update with no extras follows, and the cancel
                // button is hidden.
                if (code == 858) {
                    ContentValues values = new ContentValues();
                    values.put("account_id", "canceled");
                    this.activity.getContentResolver().update(
                            CallLogContract.CONTENT_URI, values, "number=?", new String[] {this.activity.type });
                    Intent intent1 = new Intent("calllogs_update");
                    this.activity.sendBroadcast(intent1);
                    this.activity.cancelLayout.setVisibility(View.GONE);//取消预约按钮
                }
            }
        }else if(action.equals("com.service.CALL_TSX_INFO")){
            final Bundle cid = intent.getExtras();
            // getInt returns 0 when the key is absent, which never equals 99, so such a broadcast
            // is ignored.
            final int status = cid.getInt("call_tsx_info");
           final String num = intent.getStringExtra("number");
            final int CALL_DEBUG = 99;
            switch(status){
                case CALL_DEBUG:
                    // Only reacts when the broadcast number is the meeting this activity shows.
                    if(num.equals(this.activity.type)){
                        if(this.activity.progressDialog != null)  this.activity.progressDialog.dismiss();
                        StringBuilder text = new StringBuilder("");
                        text.append(this.activity
                                .getDomainNameByIp(this.activity.app.getCurrentSipProfile().serverHost)
                                + this.activity.getResources().getString(R.string.cancel_meeting)+"\n");
                        text.append(this.activity.getResources().getString(R.string.meeting_title)+":"
                                +this.activity.getIntent().getStringExtra("title")+"\n");
                        // The start time here is the raw starttime extra from the activity's
                        // intent, not the formatted value built in the reservation branch.
                        text.append(this.activity.getResources().getString(R.string.meeting_starttime)+":"
                                +this.activity.getIntent().getStringExtra("starttime"));
                        StringBuilder sb = new StringBuilder("smsto:");
                        String[] split = this.activity.contactsPhoneList;
                        // Participants are routed exactly as for the invitation: SMS for mobiles
                        // of contacts not equal to the server host and for unknown numbers, a
                        // local chat message when the number equals the server host, and an in-app
                        // message otherwise.
                        for (String temp : split) {
                            String temp1 = (temp.startsWith("9")) ? temp.substring(1) : temp;
                            LocalContactDBHelper localContactDBHelper = LocalContactDBHelper.getInstance();
                            ContactItem c1 = localContactDBHelper.getContactByPhone(temp1);
                            if (null != c1) {
                                    if (c1.number
                                            .equals(this.activity.app.getCurrentSipProfile().serverHost) == false) {
                                        sb.append(c1.mobile+";");
                                    }
                                    if (c1.number
                                            .equals(this.activity.app.getCurrentSipProfile().serverHost) == true) {
                                        Date b = new Date();
                                        ChatMessage m = new ChatMessage(
                                                "会议通知", "SELF",
                                                "", text
                                                .toString(),
                                                GroupXmlUtils.TEXT_MIME_TYPE,
                                                b.getTime(), 1, "会议通知",
                                                "", "会议通知");
                                        this.activity.getContentResolver()
                                                .insert(ChatMessage.CONTENT_URI,
                                                        m.toContentValues());
                                        final Intent intent2 = new Intent(
                                                "com.service.MESSAGE_RECEIVED");
                                        final String mt = m
                                                .getMimeType();
                                        final String sender = m
                                                .getSender();
                                        final String body = m
                                                .getBody();
                                        intent2.putExtra("mime_type", mt);
                                        intent2.putExtra("sender", sender);
                                        intent2.putExtra("body", body);
                                        this.activity.sendBroadcast(intent2);
                                        (this.activity.app)
                                                .getMessageNotifier().notifyMessage(m);
                                    } else {
                                        Logger.info("ConferenceInfoActivity","发送取消预约消息");
                                        EmiCallAgent
                                                .getInstance()
                                                .sendMessage2(
                                                        BuildXmlUtils
                                                                .buildWatermarkXml(text.toString()),
                                                        c1.number);
                                    }
                            } else {
                                // An unknown number loses its first character after the "9" strip
                                // before it is added as an SMS recipient.
                                String number = temp1.substring(1);
                                sb.append(number+";");
                            }
                            }
                        // The cancellation text and the SMS recipients go to the same confirm
                        // dialog that the invitation uses.
                        this.activity.showSmsConfirmDialog(sb, text);
                    }
            }
        }
    }
}
