/*
 * Broadcast receiver that keeps MultiControlActivity in step with conference events. Transaction
 * broadcasts refresh the participant list or close the screen, and a closing message goes to the
 * other participants first when this conference ends. Action broadcasts for remove, mute, unmute
 * and reinvite become orders sent through EmiCallAgent, built from the activity's phoneNumber,
 * callMode and numberType. Other branches close the screen when the network drops, tick the
 * elapsed-time label and reorder the adapter's muted and apply lists. All state is read from and
 * written to the activity held in the single final field.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Runs on the main thread with the owning activity, so it touches views and adapter lists
 * directly.
 */
final class MultiControlReceiver extends BroadcastReceiver
{
    final MultiControlActivity activity;

    MultiControlReceiver(MultiControlActivity multicontrolactivity)
    {
        super();
        activity = multicontrolactivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action.equals("com.service.CALL_TSX_INFO"))
        {
            int tsxInfo = intent.getExtras().getInt("call_tsx_info");
            // The header is filled lazily: the first transaction broadcast that finds it empty
            // loads the conference name.
            if(activity.headerTitle.getText().equals(""))
            {
                MultiControlActivity.updateConferenceName(activity);
                activity.headerTitle.setText(activity.conferenceName);
            }
            String number = intent.getStringExtra("number");
            switch(tsxInfo)
            {
            // Codes 0, 1 and 3 all just rebuild the participant list. Any code not listed falls to
            // default and is ignored.
            case 0:
                activity.refreshContactList();
                break;

            case 1:
                activity.refreshContactList();
                break;

            case 3:
                activity.refreshContactList();
                break;

            // Code 98 closes the screen only when the event is for this activity's own conference
            // number. Broadcasts for other numbers are ignored.
            case 98:
                if(number.equals(activity.phoneNumber))
                    activity.finish();
                break;

            // For this conference the screen is finished in both paths. Numbers without
            // "cloudconf" first notify each participant.
            case 99:
                if(number.equals(activity.phoneNumber))
                {
                    if(!activity.phoneNumber.contains("cloudconf"))
                    {
                        // Message text has three lines: the local user's display name plus the
                        // end-meeting string, then the title from contactName, then the start time
                        // from numberLabel.
                        StringBuilder messageBuilder = new StringBuilder("");
                        messageBuilder.append(MultiControlActivity.getLocalName(activity, EmiCallApplication.getCurrentSipProfile().username)
                                + activity.getResources().getString(R.string.end_meeting) + "\n");
                        messageBuilder.append(activity.getResources().getString(R.string.meeting_title) + ":"
                                + activity.contactName + "\n");
                        messageBuilder.append(activity.getResources().getString(R.string.meeting_starttime) + ":"
                                + activity.numberLabel);
                        // Builds a semicolon-separated list after the "smsto:" prefix from
                        // participants' mobile numbers, or from the raw numbers when no local
                        // contact matches.
                        StringBuilder smsBuilder = new StringBuilder("smsto:");
                        for(String participant : activity.participantArray)
                        {
                            // Empty entries in participantArray are skipped.
                            if(!TextUtils.isEmpty(participant))
                            {
                                // Participant numbers may carry a leading "9" prefix
                                if(participant.startsWith("9"))
                                    participant = participant.substring(1);
                                // A null result means the number has no local contact, which takes
                                // the else branch.
                                ContactItem contactitem = LocalContactDBHelper.getInstance().getContactByPhone(participant);
                                if(contactitem != null)
                                {
                                    // The local SIP user is left out, so only other participants
                                    // get an entry and a message.
                                    if(!contactitem.number.equals(EmiCallApplication.getCurrentSipProfile().username))
                                    {
                                        smsBuilder.append(contactitem.mobile + ";");
                                    }
                                    if(!contactitem.number.equals(EmiCallApplication.getCurrentSipProfile().username))
                                    {
                                        // The enterprise id is parsed as a decimal int and printed
                                        // as eight lowercase hex digits. Id "255" and contact
                                        // number 1001 give receiver "1001_000000ff". A non-numeric
                                        // id throws NumberFormatException out of onReceive.
                                        String sender = WebUrlManager.getInstance().getUserName() + "_" + String.format("%08x",
                                                Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                        String receiver = contactitem.number + "_" + String.format("%08x",
                                                Integer.valueOf(Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())));
                                        EmiCallAgent.getInstance()
                                                .sendMessage2(BuildXmlUtils.buildP2PMessageXml(messageBuilder.toString(), sender, receiver, "1",
                                                        null, null, null, null, activity.application.isReceiptState()), receiver);
                                    }
                                } else
                                {
                                    // The "9" strip repeats here, so an entry "99123" is added as
                                    // "123".
                                    if(participant.startsWith("9"))
                                        participant = participant.substring(1);
                                    smsBuilder.append(participant + ";");
                                }
                            }
                        }
                        // The break skips the second finish below, so finish runs once per path.
                        activity.finish();
                        break;
                    }
                    activity.finish();
                }
                break;

            default:
                break;
            }
        } else
        if(!action.equals("com.obvaren.emicall.action.CALL_FAILED"))
        {
            if(action.equals("remove_contact"))
            {
                String name = intent.getStringExtra("name");
                // The account is parked on the activity because ConfirmRemoveClickListener reads
                // it from there when the user confirms.
                activity.unusedString = intent.getStringExtra("account");
                // The dialog is created per broadcast, and each button listener is given this same
                // instance to cancel.
                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
                View dialogView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.confirm_dialog, null);
                TextView confirmView = (TextView)dialogView.findViewById(R.id.txt_confirm);
                TextView cancelView = (TextView)dialogView.findViewById(R.id.txt_cancel);
                ((TextView)dialogView.findViewById(R.id.txt_info))
                        .setText(activity.getString(R.string.remove_user) + name + activity.getString(R.string.ask));
                cancelView.setOnClickListener(new CancelDialogClickListener2(this, dialog));
                confirmView.setOnClickListener(new ConfirmRemoveClickListener(this, dialog));
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.mystyle);
                // setContentView must come after show(), because AlertDialog installs its own
                // layout when first shown and would replace a custom view set earlier.
                dialog.show();
                dialog.setContentView(dialogView);
            } else
            if(action.equals("mute_contact"))
            {
                // The "number" extra names the single member this order targets within the
                // conference.
                String number = intent.getStringExtra("number");
                EmiCallAgent.getInstance()
                        .sendOrder(BuildXmlUtils.buildTcMemberXml(activity.phoneNumber, number, activity.callMode, activity.numberType));
            } else
            if(action.equals("unmute_contact"))
            {
                String number = intent.getStringExtra("number");
                EmiCallAgent.getInstance()
                        .sendOrder(BuildXmlUtils.buildTcRemoveMemberXml(activity.phoneNumber, number, activity.callMode, activity.numberType));
            } else
            if(action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
            {
                // A null active network and a network that is not connected both count as offline
                // and close the screen.
                NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if((networkinfo != null && networkinfo.isConnected() ? 1 : 0) == 0)
                    activity.finish();
            } else
            if(action.equals("update_time"))
            {
                // The clock is corrected by the stored server_time_delta (0 if unset) and
                // formatted as Shanghai wall time.
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(timeZone);
                int timeDelta = activity.activityHelper.getInt("server_time_delta", 0);
                String serverTime = format.format(new Date(System.currentTimeMillis() - timeDelta));
                new Timestamp(System.currentTimeMillis());
                // Round-tripping through Timestamp yields whole seconds, so milliseconds are
                // dropped before the difference below.
                long serverSeconds = Timestamp.valueOf(serverTime).getTime() / 1000L;
                try
                {
                    // Elapsed meeting time shown as HH:mm:ss
                    long elapsed = (serverSeconds * 1000L - activity.dateFormat.parse(activity.numberLabel).getTime()) / 1000L;
                    // 3725 elapsed seconds give 1 hour, 2 minutes and 5 seconds, shown as
                    // "01:02:05". Hours are not wrapped at 24.
                    int hours = (int)(elapsed / 3600L);
                    int minutes = (int)(elapsed % 3600L / 60L);
                    int seconds = (int)(elapsed % 3600L % 60L);
                    activity.timeView.setText(new StringBuilder()
                            .append(hours < 10 ? (Object)("0" + hours) : (Object)Integer.valueOf(hours)).append(":")
                            .append(minutes < 10 ? (Object)("0" + minutes) : (Object)Integer.valueOf(minutes)).append(":")
                            .append(seconds < 10 ? (Object)("0" + seconds) : (Object)Integer.valueOf(seconds)));
                }
                catch(ParseException parseexception)
                {
                    // If numberLabel cannot be parsed as a start time, the label is left
                    // unchanged.
                    parseexception.printStackTrace();
                }
            } else
            if(action.equals("update_mute_status"))
            {
                String id = intent.getStringExtra("id");
                // Removing before add(0, id) keeps the id once in the muted list and moves it to
                // the front. The id also leaves the apply list.
                if(activity.contactAdapter.getMutedList().contains(id))
                    activity.contactAdapter.getMutedList().remove(id);
                if(activity.contactAdapter.getApplyList().contains(id))
                    activity.contactAdapter.getApplyList().remove(id);
                activity.contactAdapter.getMutedList().add(0, id);
                activity.refreshContactList();
            } else
            if(action.equals("update_unmute_status"))
            {
                // Unmuting just removes the id from both lists. Nothing is added back, so the id
                // shows neither state after the refresh.
                String id = intent.getStringExtra("id");
                if(activity.contactAdapter.getMutedList().contains(id))
                    activity.contactAdapter.getMutedList().remove(id);
                if(activity.contactAdapter.getApplyList().contains(id))
                    activity.contactAdapter.getApplyList().remove(id);
                activity.refreshContactList();
            } else
            if(action.equals("reinvite_contact"))
            {
                String account = intent.getStringExtra("account");
                ArrayList<String> arraylist = new ArrayList<>();
                // The first character of the account is dropped before the invite, e.g. "91001"
                // becomes "1001". An empty account throws StringIndexOutOfBoundsException.
                arraylist.add(account.substring(1));
                EmiCallAgent.getInstance()
                        .sendOrder(BuildXmlUtils.buildTcUsersXml(activity.phoneNumber, arraylist, activity.callMode, activity.numberType));
            }
        }
    }
}
