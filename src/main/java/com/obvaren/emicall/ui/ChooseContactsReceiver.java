/*
 * Receives broadcasts for the contact chooser and acts on the activity's fields according to the
 * action. A scheduled-conference result writes a call-log row built from the selected numbers,
 * broadcasts it and closes the screen. Selected call-failure codes close the progress dialog.
 * Upload success and failure results remove the receiver from selectedList and close the screen
 * once that list is empty; a success also sends a file message through EmiCallAgent. Group create
 * or update results close the screen while the OK button is disabled. The receiver reads and
 * changes the activity's selectedList, mDialog, progressdialog and newEid directly.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.ServerInfo;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.CommonUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.ToastUtils;

import java.util.Calendar;
import java.util.TimeZone;

final class ChooseContactsReceiver extends BroadcastReceiver {
    final ChooseContactsActivity activity;

    ChooseContactsReceiver(ChooseContactsActivity chooseContactsActivity) {
        activity = chooseContactsActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The two group actions go to the final else branch; every other action is matched against
        // the four remaining names, and an action that matches none of them does nothing.
        if(!action.equals("GROUP_CREATE_SUCCESS")&&!action.equals("GROUP_UPDATE_SUCC_BROADCAST")){
            if (action.equals("can_reserve")){//预约会议
                String starttime = intent.getStringExtra("starttime");
                // is_record arrives as a string; any value that converts to an int above zero
                // marks the meeting as recorded.
                boolean isRecord = StringUtils2.toInt(intent.getStringExtra("is_record")) > 0;
                String durationNumber=intent.getStringExtra("number");
                TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
                Calendar calendar = Calendar.getInstance();

                // starttime holds seconds, hence the multiplication by 1000 below; Long.parseLong
                // throws if the extra is missing or not numeric.
                long mycalltime = Long.parseLong(starttime);
                calendar.setTimeZone(tz);
                calendar.setTimeInMillis(mycalltime * 1000);

                // The numeric arguments are the Calendar fields YEAR, MONTH, DAY_OF_MONTH,
                // HOUR_OF_DAY and MINUTE, read in the fixed time zone set above rather than in the
                // device zone.
                int year = calendar.get(1);
                int month = calendar.get(2);
                int day = calendar.get(5);

                int hour = calendar.get(11);
                int minute = calendar.get(12);

                // Builds yyyy-MM-dd HH:mm by hand: MONTH is zero-based, so one is added, and each
                // part below ten gets a leading zero, so a month index of 0 becomes "01" and a
                // minute of 5 becomes "05".
                String statusText=year+"-"+((month + 1) < 10 ? "0" + (month + 1) : (month + 1))+"-"+
                        (day<10? "0"+day :day)+" "+(hour<10 ? "0"+hour :hour)+":"+
                        (minute<10 ? "0"+minute :minute);
                String switchNumber=intent.getStringExtra("switch_number");
                PreferenceStore helper = new PreferenceStore(context);
                String conferenceContact=helper.getString("set_conference_number", null);
                // Brings the stored conference contact into line with the switch number before the
                // record is written.
                CommonUtils.syncConferenceContact(conferenceContact, context, switchNumber, activity.app, helper);

                // The progress dialog closes as soon as the result is in; the activity itself is
                // finished at the end of this branch.
                if (activity.mDialog != null){
                    activity.mDialog.dismiss();
                }
                //邀请人电话号码的拼接字符串
                StringBuilder participant = new StringBuilder();
                //邀请人电话号码
                String phoneNum = null;
                //判断是否已在allList中
                boolean isConatins=false;

                // Each selected number becomes "9" plus a phone number, followed by a semicolon;
                // for "123" and "456" the loop yields "9123;9456;", and the trailing semicolon is
                // then removed.
                for (String number : activity.selectedList) {
                    Logger.info("ReserveActivity", "Num:"+number);

                    // A number found in the local contacts is replaced by that contact's mobile,
                    // or by its telephone when mobile is empty; an unknown number is used as it
                    // is.
                    ContactItem contact = LocalContactDBHelper.getInstance().getContactByPhone(number);
                    if (contact == null) {
                        phoneNum=number;
                    } else {
                        if(!TextUtils.isEmpty(contact.mobile)){
                            phoneNum=contact.mobile;
                        }else{
                            phoneNum=contact.telephone;
                        }
                    }
                    participant.append("9"+phoneNum);
                    participant.append(";");
                }

                //去除最后一个分号
                if (participant.length() > 0)
                    participant.deleteCharAt(participant.length() -1);

                ContentValues values = new ContentValues();
                values.put("number", durationNumber);
                // The scan keeps allList free of duplicates: the reserved number is added only
                // when no equal entry is found.
                for (String string : ServerInfo.getInstance().allList) {
                    if(string.equals(durationNumber)){
                        isConatins=true;
                        break;
                    }
                }
                //如果不包含
                if(!isConatins){
                    ServerInfo.getInstance().allList.add(durationNumber);//预约的时候添加
                }
                // The row has type 2; numberlabel carries the formatted start time and status_text
                // carries the switch number.
                values.put("date", System.currentTimeMillis());
                values.put("participants", participant.toString());
                values.put("type", 2);
                values.put("new", 0);
                values.put("duration", String.valueOf(0x7080L));
                values.put("account_id", "");
                values.put("status_code", "");
                values.put("status_text", switchNumber);
                values.put("name", "");
                values.put("numberlabel", statusText);
                values.put("numbertype", ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK+"");
                values.put("is_record", isRecord);
                // The row is written through upsertCallLogValues, and the same ContentValues are
                // then attached to the calllogs_update broadcast.
                DBHelper.getInstance().upsertCallLogValues(values);

                final Intent calllog_updated = new Intent("calllogs_update");
                calllog_updated.putExtra("call_log_info", values);

                activity.sendBroadcast(calllog_updated);
                activity.finish();
            }else if(action.equals("com.obvaren.emicall.action.CALL_FAILED")){//呼叫失败时取消对话框
                int errorCode = intent.getIntExtra("code", 0);
                // Only these listed codes close the dialog; any other code, or a missing code read
                // as 0, leaves it open.
                if(errorCode == 861 ||errorCode == 851 || errorCode == 850 || errorCode == 863 || errorCode == 862 || errorCode == 860
                        || errorCode == 869){
                    if(activity.mDialog != null){
                        activity.mDialog.dismiss();
                    }
                }
            }else if (action.equals("com.service.ACTION_UPLOAD_SUCC")){
                final String name = intent.getStringExtra("name");
                final String displayName = intent.getStringExtra("displayname");
                final String path = intent.getStringExtra("path");
                final String size = intent.getStringExtra("size");
                final String pieces = intent.getStringExtra("pieces");
                final String link = intent.getStringExtra("link");
                final String username = intent.getStringExtra("username");
                final String password = intent.getStringExtra("password");
                String sender = intent.getStringExtra("sender");
                final String type = intent.getStringExtra("type");
                // receiver is reduced by extractUserId before use; this reduced value is the one
                // removed from selectedList and used in the ids below.
                final String receiver = CommonUtils.extractUserId(intent.getStringExtra("receiver"));

                // The password is masked in this log line.
                Logger.info("ChooseContactsActivity", "onReceive()..., action:" + action + ", name:" + name + ", displayName:" + displayName + ", path:"
                        + path + ", size:" + size + ", pieces:" + pieces + ", link:" + link + ", username:" + username + ", password:***"
                        + ", type:" + type + ", sender:" + sender + ", receiver：" + receiver);

                // Each result removes its receiver from selectedList; when the list empties, the
                // progress dialog closes, the shared toast shows and the activity finishes with
                // RESULT_OK. This runs before the field checks below, so it happens even when no
                // message can be sent.
                if (!TextUtils.isEmpty(receiver))
                {
                    activity.selectedList.remove(receiver);
                    if (activity.selectedList.size() == 0)
                    {
                        if (activity.progressdialog != null && activity.progressdialog.isShowing())
                        {
                            activity.progressdialog.dismiss();
                        }
                        ToastUtils.showToast(activity, R.string.shared);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }

                // No message is sent unless every field is present and an EmiCallAgent instance
                // exists.
                if (name == null || displayName == null || size == null || pieces == null || link == null || type == null
                        || username == null || password == null || sender == null || EmiCallAgent.getInstance() == null)
                    return;

                String xmlstr;
                String SG_usrNumber = "";
                String eid = "";
                // Types "0" and "4" address the receiver directly: the receiver serves as both
                // message id and target, and the sender is replaced by the logged-in user name.
                // The single | evaluates both comparisons and gives the same result as || here.
                if (type.equals("0") | type.equals("4")) {

                    SG_usrNumber = receiver;
                    eid = receiver;
                    sender = WebUrlManager.getInstance().getUserName();
                } else if (type.equals("1")) {

                    // Type "1" targets the receiver qualified with newEid.
                    eid = receiver + "_" + activity.newEid;

                    // The two user parts are compared as numbers so the pair id lists the smaller
                    // one first. With sender part 100 and receiver part 200 the id is "g_" +
                    // sender + "_" + newEid + "_" + receiver + "_" + newEid, and swapping sender
                    // and receiver gives the same id. Long.parseLong throws when a part is not
                    // numeric.
                    long usernameLong = Long.parseLong(BuildXmlUtils.extractUsername(sender));
                    long usernameLong2 = Long.parseLong(BuildXmlUtils.extractUsername(receiver));

                    if (usernameLong < usernameLong2)
                        SG_usrNumber = "g_" + sender + "_" + activity.newEid + "_" + receiver + "_" + activity.newEid;
                    else
                        SG_usrNumber = "g_" + receiver + "_" + activity.newEid + "_" + sender + "_" + activity.newEid;
                }

                Logger.info("ChooseContactsActivity", "onReceive()..., action:" + action + ", mid:" + SG_usrNumber);

                // Inside the XML, sender and receiver are both qualified with newEid; for types
                // other than "0", "1" and "4", the id and target keep their initial values.
                xmlstr = BuildXmlUtils.buildUploadFileXml(type, name, displayName, path, size, pieces, link, username, password, sender + "_"
                        + activity.newEid, receiver + "_" + activity.newEid, SG_usrNumber);

                EmiCallAgent.getInstance().sendMessage2(xmlstr, eid);
            } else if (action.equals("com.service.ACTION_UPLOAD_FAIL")){

                // A failed upload settles its receiver the same way as a success, with the same
                // toast and result once the list empties, but no message is sent.
                final String receiver = CommonUtils.extractUserId(intent.getStringExtra("receiver"));
                if (!TextUtils.isEmpty(receiver))
                {
                    activity.selectedList.remove(receiver);
                    if (activity.selectedList.size() == 0)
                    {
                        if (activity.progressdialog != null && activity.progressdialog.isShowing())
                        {
                            activity.progressdialog.dismiss();
                        }
                        ToastUtils.showToast(activity, R.string.shared);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
            }
        }else{
            // After a group is created or updated, the screen closes only while the OK button
            // exists and is disabled; otherwise the broadcast is ignored.
            if (activity.twOK!=null&&!activity.twOK.isEnabled()){
                if (activity.mDialog!=null){
                    activity.mDialog.dismiss();
                }
                activity.finish();
            }
        }
    }
}
