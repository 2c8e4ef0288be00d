/*
 * Broadcast receiver bound to a ConferenceListActivity that keeps the conference list, its
 * empty-state view and a progress dialog in step with call, channel, data and network events. Most
 * branches share one refresh: reload the activity's call logs, hand them to conferenceAdapter,
 * notify it, then show or hide noConferencesLayout and pick the empty icon from displayTag.
 * SHOW_DIALOG opens the first step of a two-step flow: it shows activity.progressDialog and copies
 * meeting extras into activity fields that MeetingReceiver reads when the reservation or
 * cancellation reply arrives. MeetingReceiver then sends calllogs_update, which dismisses that
 * dialog here. The receiver keeps no state of its own; everything it changes lives on the activity
 * or ServerInfo.
 */
package com.obvaren.emicall.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.models.ServerInfo;

/**
 * Every branch is picked by an exact match on the intent action; an action matching none of them
 * changes nothing.
 */
final class ConferenceListReceiver extends BroadcastReceiver {
    final ConferenceListActivity activity;

    ConferenceListReceiver(ConferenceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // CALL_CHANGED carries a SipCallSession under call_info; only state 6 triggers the
        // refresh, and every other state is ignored.
        if (action.equals("com.service.CALL_CHANGED")) {
            switch (((SipCallSession) intent.getExtras().getParcelable("call_info")).getState()) {
                case 6:
                    // The fresh list is stored on the activity and given to the adapter before
                    // notifyDataSetChanged, so the redraw uses the reloaded rows.
                    activity.callLogItems = activity.loadCallLogs();
                    activity.conferenceAdapter.setCallLogs(activity.callLogItems);
                    activity.conferenceAdapter.notifyDataSetChanged();
                    // noConferencesLayout may be null, in which case only the adapter is
                    // refreshed; with an empty list the placeholder is shown and its icon is the
                    // video one only when displayTag is video_meeting.
                    if (activity.noConferencesLayout != null) {
                        if (activity.callLogItems.size() != 0) {
                            activity.noConferencesLayout.setVisibility(View.GONE);
                            break;
                        } else {
                            activity.noConferencesLayout.setVisibility(View.VISIBLE);
                            if (activity.displayTag.equals("video_meeting")) {
                                activity.emptyIconView.setImageResource(R.drawable.video_meeting_empty_icon);
                                break;
                            } else {
                                activity.emptyIconView.setImageResource(R.drawable.meeting_empty_icon);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (action.equals("com.obvaren.emicall.CHANNEL_REMOVED")) {
            activity.callLogItems = activity.loadCallLogs();
            activity.conferenceAdapter.setCallLogs(activity.callLogItems);
            activity.conferenceAdapter.notifyDataSetChanged();
            if (activity.noConferencesLayout != null) {
                if (activity.callLogItems.size() != 0) {
                    activity.noConferencesLayout.setVisibility(View.GONE);
                } else {
                    activity.noConferencesLayout.setVisibility(View.VISIBLE);
                    if (activity.displayTag.equals("video_meeting")) {
                        activity.emptyIconView.setImageResource(R.drawable.video_meeting_empty_icon);
                    } else {
                        activity.emptyIconView.setImageResource(R.drawable.meeting_empty_icon);
                    }
                }
            }
        } else if (action.equals("com.obvaren.emicall.LAST_CHANNEL_REMOVED")) {
            // Drops the last PTT channel, at index size - 1, only when the list is non-empty; with
            // 3 channels index 2 is removed, and with none nothing is removed, before the refresh
            // runs.
            if (ServerInfo.getInstance().getPttList().size() > 0) {
                ServerInfo.getInstance().removeChannel(ServerInfo.getInstance().getPttList().size() - 1);
            }
            activity.callLogItems = activity.loadCallLogs();
            activity.conferenceAdapter.setCallLogs(activity.callLogItems);
            activity.conferenceAdapter.notifyDataSetChanged();
            if (activity.noConferencesLayout != null) {
                if (activity.callLogItems.size() != 0) {
                    activity.noConferencesLayout.setVisibility(View.GONE);
                } else {
                    activity.noConferencesLayout.setVisibility(View.VISIBLE);
                    if (activity.displayTag.equals("video_meeting")) {
                        activity.emptyIconView.setImageResource(R.drawable.video_meeting_empty_icon);
                    } else {
                        activity.emptyIconView.setImageResource(R.drawable.meeting_empty_icon);
                    }
                }
            }
        } else if (action.equals("com.obvaren.emicall.SPECIAL_CHANNEL_REMOVED")) {
            // target names the channel to remove and goes to the String overload of removeChannel,
            // unlike the index overload used for the last channel.
            String stringExtra = intent.getStringExtra("target");
            ServerInfo.getInstance().removeChannel(stringExtra);
            activity.callLogItems = activity.loadCallLogs();
            activity.conferenceAdapter.setCallLogs(activity.callLogItems);
            activity.conferenceAdapter.notifyDataSetChanged();
            if (activity.noConferencesLayout != null) {
                if (activity.callLogItems.size() != 0) {
                    activity.noConferencesLayout.setVisibility(View.GONE);
                } else {
                    activity.noConferencesLayout.setVisibility(View.VISIBLE);
                    if (activity.displayTag.equals("video_meeting")) {
                        activity.emptyIconView.setImageResource(R.drawable.video_meeting_empty_icon);
                    } else {
                        activity.emptyIconView.setImageResource(R.drawable.meeting_empty_icon);
                    }
                }
            }
        } else if (action.equals("com.obvaren.emicall.action.CLEAR_DATA")) {
            // Clearing data needs only the standard refresh, since the call logs are read again
            // from storage.
            activity.callLogItems = activity.loadCallLogs();
            activity.conferenceAdapter.setCallLogs(activity.callLogItems);
            activity.conferenceAdapter.notifyDataSetChanged();
            if (activity.noConferencesLayout != null) {
                if (activity.callLogItems.size() != 0) {
                    activity.noConferencesLayout.setVisibility(View.GONE);
                } else {
                    activity.noConferencesLayout.setVisibility(View.VISIBLE);
                    if (activity.displayTag.equals("video_meeting")) {
                        activity.emptyIconView.setImageResource(R.drawable.video_meeting_empty_icon);
                    } else {
                        activity.emptyIconView.setImageResource(R.drawable.meeting_empty_icon);
                    }
                }
            }
        } else if (action.equals("calllogs_update")) {
            // MeetingReceiver sends calllogs_update after saving a reservation or marking a
            // meeting canceled, so the dialog opened by SHOW_DIALOG is closed here before the list
            // is reloaded.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            activity.callLogItems = activity.loadCallLogs();
            activity.conferenceAdapter.setCallLogs(activity.callLogItems);
            activity.conferenceAdapter.notifyDataSetChanged();
            if (activity.noConferencesLayout != null) {
                if (activity.callLogItems.size() != 0) {
                    activity.noConferencesLayout.setVisibility(View.GONE);
                } else {
                    activity.noConferencesLayout.setVisibility(View.VISIBLE);
                    if (activity.displayTag.equals("video_meeting")) {
                        activity.emptyIconView.setImageResource(R.drawable.video_meeting_empty_icon);
                    } else {
                        activity.emptyIconView.setImageResource(R.drawable.meeting_empty_icon);
                    }
                }
            }
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            boolean z;
            // A null active network counts as disconnected, as does one that reports isConnected
            // false.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                z = false;
            } else {
                z = true;
            }
            // The connection-lost toast appears only while the static currentConferenceName is
            // non-empty; being static, that value is shared by every activity instance.
            if (!z && !ConferenceListActivity.currentConferenceName.equals("")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.connection_off), Toast.LENGTH_LONG).show();
            }
        } else if (action.equals("load_webcontact")) {
            // load_webcontact ends the handler without any change.
            return;
        } else {
            if (action.equals("load_localcontact")) {
                // Local contacts changed: rows are redrawn from the existing callLogItems without
                // reloading them.
                activity.conferenceAdapter.notifyDataSetChanged();
            } else if (action.equals("SHOW_DIALOG")) {
                // Each SHOW_DIALOG builds a new ProgressDialog and overwrites
                // activity.progressDialog; a dialog shown earlier is not dismissed here, so only
                // the latest one can be dismissed later.
                activity.progressDialog = new ProgressDialog(activity, R.style.MyDialogStyle);
                View inflate = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.confirm_dialog, null);
                ((LinearLayout) inflate.findViewById(R.id.select_layout)).setVisibility(View.GONE);
                TextView textView = (TextView) inflate.findViewById(R.id.txt_info);
                // The presence of a name extra picks the text: with name the dialog reads as
                // canceling a meeting, without it as creating one.
                if (!intent.hasExtra("name")) {
                    textView.setText(activity.getResources().getString(R.string.create_meeting));
                } else {
                    textView.setText(activity.getResources().getString(R.string.canceling_meeting));
                }
                // Gravity and animation are set on the window before show, so the dialog opens at
                // the bottom with the custom animation.
                Window window = activity.progressDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.mystyle);
                activity.progressDialog.show();
                // setContentView comes after show because show runs the dialog's onCreate, which
                // installs ProgressDialog's own layout; set earlier, the inflated confirm_dialog
                // view would be replaced.
                activity.progressDialog.setContentView(inflate);
                // Each extra is copied only when present, so a field keeps the value from an
                // earlier SHOW_DIALOG if this one omits it. MeetingReceiver reads unusedText1 as
                // the title, unusedText2 as the duration in seconds, unusedText4 as the
                // semicolon-separated participants, unusedText5 as the meeting key matched against
                // replies and unusedText6 as the start time text.
                if (intent.hasExtra("title")) {
                    activity.unusedText1 = intent.getStringExtra("title");
                }
                if (intent.hasExtra("duration")) {
                    activity.unusedText2 = intent.getStringExtra("duration");
                }
                if (intent.hasExtra("room")) {
                    activity.unusedText3 = intent.getStringExtra("room");
                }
                if (intent.hasExtra("number")) {
                    activity.unusedText4 = intent.getStringExtra("number");
                }
                if (intent.hasExtra("name")) {
                    activity.unusedText5 = intent.getStringExtra("name");
                }
                if (intent.hasExtra("starttime")) {
                    activity.unusedText6 = intent.getStringExtra("starttime");
                }
                // multi becomes activity.smsSent; when true, MeetingReceiver skips per-participant
                // invitations on can_reserve.
                if (intent.hasExtra("multi")) {
                    activity.smsSent = intent.getBooleanExtra("multi", false);
                }
            }
        }
    }
}
