/*
 * Shows a read-only detail screen for one reserved meeting, passed in as a serialized call log
 * item, and lets the user edit, cancel or start it. onCreate fills the header, the meeting fields
 * and a participant grid from that item; the record and message toggles are disabled, so they only
 * display state. Every action reads the same callLogItem field: edit forwards it to
 * ReserveActivity, cancel broadcasts a dialog request, zeroes the stored duration and sends a
 * delete order, and start broadcasts a dialog request and sends a reserve order. Without an item
 * the fields stay empty, cancel does nothing and start only closes the screen.
 */
package com.obvaren.emicall.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.adapters.ReserveMemberAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ReserveDetailActivity extends BaseActivity implements View.OnClickListener {
    private View headerLayout;
    private TextView headerBackButton;
    private TextView headerTitle;
    private TextView headerActionButton;

    private TextView meetingTitleView;
    private TextView startTimeView;
    private TextView durationView;
    private TextView typeView;
    private ToggleButton recordToggle;
    private ToggleButton messageToggle;
    private TextView participantsView;
    private TextView cancelMeetingButton;
    private TextView startMeetingButton;

    private PttCallLogItem callLogItem = null;
    /**
     * Value arrays for durations and rooms, loaded in onCreate only when an intent is present;
     * getDurationLabel indexes durationOptions, so it must be loaded before that call.
     */
    String[] durationOptions = null;
    String[] roomOptions = null;

    private ExtendGridView participantsGrid;
    private ReserveMemberAdapter participantsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reserve_detail_activity);
        if (DeviceUtils.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("intent_ptt_call_log_item")) {
                callLogItem = (PttCallLogItem) intent.getSerializableExtra("intent_ptt_call_log_item");
            }
            durationOptions = getResources().getStringArray(R.array.entriesvalue_list_duration);
            roomOptions = getResources().getStringArray(R.array.entriesvalue_list_room);
        }
        headerLayout = findViewById(R.id.inc_header);

        headerBackButton = (TextView) headerLayout.findViewById(R.id.tv_header_back);
        headerTitle = (TextView) headerLayout.findViewById(R.id.tv_header_title);
        headerActionButton = (TextView) headerLayout.findViewById(R.id.tv_header_function);

        headerBackButton.setOnClickListener(this);

        headerTitle.setText(getString(R.string.detail));
        headerActionButton.setText(getString(R.string.reserve_meeting_edit));
        headerActionButton.setOnClickListener(this);

        meetingTitleView = (TextView) findViewById(R.id.tv_meeting_title_content);
        startTimeView = (TextView) findViewById(R.id.tv_starttime_content);
        durationView = (TextView) findViewById(R.id.tv_duration_content);
        typeView = (TextView) findViewById(R.id.tv_type_content);
        recordToggle = (ToggleButton) findViewById(R.id.tb_set_record);
        recordToggle.setEnabled(false);

        messageToggle = (ToggleButton) findViewById(R.id.tb_set_message);
        messageToggle.setEnabled(false);

        participantsView = (TextView) findViewById(R.id.tv_participants_content);

        if (callLogItem != null) {
            meetingTitleView.setText(callLogItem.getTitle());
            startTimeView.setText(callLogItem.getStarttime());
            // The stored duration string is parsed to an int and mapped to a display label;
            // getDurationLabel decides which entry each value picks.
            String duration = getDurationLabel(StringUtils2.toInt(callLogItem
                    .getCallDuration()));
            durationView.setText(duration);
            // The type label is the room value with the room string appended.
            String room = callLogItem.getRoom()
                    + getResources().getString(R.string.room);
            typeView.setText(room);

            // Only the record toggle reflects the item; the message toggle keeps whatever state
            // the layout gives it.
            recordToggle.setChecked(callLogItem.isRecord());

            participantsGrid = (ExtendGridView) findViewById(R.id.gv_participants);
            List<String> numbers = new ArrayList<String>();
            // With no stored numbers the grid shows one entry for the account's own contact,
            // preferring mobile over telephone, and only when a SIP profile is active;
            // participantsView text is not set in this branch.
            if (TextUtils.isEmpty(callLogItem.getPhoneNumber())) {
                if (app.getCurrentSipProfile() != null) {
                    ContactItem info = WebUrlManager.getInstance()
                            .getContact();
                    if (info.mobile != null) {
                        numbers.add(info.mobile);
                    } else {
                        numbers.add(info.telephone);
                    }
                }
            } else {
                // Numbers are semicolon separated and each entry loses its first character before
                // going to the grid, so "a1;b2" gives "1" and "2"; the count label uses the split
                // length, here 2 followed by the people string.
                String[] phoneNumbers = callLogItem.getPhoneNumber().split(";");
                for (String item : phoneNumbers) {
                    numbers.add(item.substring(1));
                }
                participantsView.setText(phoneNumbers.length
                        + getResources().getString(R.string.people));
            }
            participantsAdapter = new ReserveMemberAdapter(this,
                    numbers, false, participantsView);
            participantsGrid.setAdapter(participantsAdapter);
        }

        cancelMeetingButton = (TextView) findViewById(R.id.tv_cancel_meeting);
        cancelMeetingButton.setOnClickListener(this);

        startMeetingButton = (TextView) findViewById(R.id.tv_start_meeting);
        startMeetingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_back:
                finish();
                break;

            case R.id.tv_header_function:
                // Edit opens ReserveActivity and passes the current item under the same extra key
                // this screen reads; with no item the activity is started without extras.
                Intent intent = new Intent(this, ReserveActivity.class);
                if (callLogItem == null) {
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent_ptt_call_log_item", callLogItem);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;

            case R.id.tv_cancel_meeting:
                // The cancel path does nothing when the activity was opened without a meeting.
                if (callLogItem == null) {
                    break;
                }
                // Broadcasts a SHOW_DIALOG request describing the meeting with duration "0";
                // startMeeting sends the same action, but with the room, the real duration and
                // multi set to false in place of the name.
                Intent cintent = new Intent("SHOW_DIALOG");
                cintent.putExtra("name", callLogItem.getName());
                cintent.putExtra("title", callLogItem.getTitle());
                cintent.putExtra("starttime", callLogItem.getStarttime());
                cintent.putExtra("number", callLogItem.getPhoneNumber());
                cintent.putExtra("duration", "0");
                cintent.putExtra("isRecord", callLogItem.isRecord());
                sendBroadcast(cintent);

                // Mark the meeting as cancelled
                ContentValues values = new ContentValues();
                // Only the duration column of the row whose _id matches the item is overwritten;
                // the row itself is kept.
                values.put("duration", "0");
                getContentResolver().update(
                        CallLogContract.CONTENT_URI,
                        values,
                        "_id=?",
                        new String[]{String.valueOf(callLogItem
                                .getId())});

                // The delete order is built from the item's room and name and handed to the agent
                // after the local row has been updated, then the screen closes.
                EmiCallAgent.getInstance().sendOrder(BuildXmlUtils.buildTcDeleteXml(
                        callLogItem.getRoom(), callLogItem.getName(), "3"));

                finish();

                break;

            case R.id.tv_start_meeting:
                // The screen finishes after startMeeting even when that method returned early for
                // a missing item.
                startMeeting();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * start meeting immediately.
     */
    private void startMeeting() {
        if (callLogItem == null) {
            return;
        }
        Intent intent = new Intent("SHOW_DIALOG");
        intent.putExtra("room", callLogItem.getRoom());
        intent.putExtra("title", callLogItem.getTitle());
        intent.putExtra("duration", callLogItem.getCallDuration());
        intent.putExtra("number", callLogItem.getPhoneNumber());
        intent.putExtra("isRecord", callLogItem.isRecord());
        intent.putExtra("multi", false);
        sendBroadcast(intent);

        // Rebuilds the number list by splitting on ';', joining again with ';' and removing the
        // trailing separator; split drops trailing empty pieces, so "a;b;" becomes "a;b" with
        // item.length 2, and an empty number string gives one empty piece and an empty result.
        StringBuilder sb = new StringBuilder();
        String[] item = callLogItem.getPhoneNumber().split(";");
        for (String temp : item) {
            sb.append(temp).append(";");
        }
        sb.deleteCharAt(sb.length() - 1);
        // The reserve order carries the item's name, a fixed "0", the duration, the room, the
        // joined numbers, their count and the record flag.
        EmiCallAgent.getInstance().sendOrder(BuildXmlUtils.buildReserveXml(callLogItem.getName(),
                String.valueOf(0), callLogItem.getCallDuration(),
                callLogItem.getRoom(), sb.toString(), item.length,
                callLogItem.isRecord()));
    }

    /**
     * Maps a duration value to a label: 1800, 3600, 7200, 14400, 21600 and 28800 select indexes 0
     * to 5, and any other value, such as 5400, keeps index 1. If the array is shorter than the
     * chosen index, the catch falls back to index 1.
     */
    private String getDurationLabel(int value) {
        String duration = durationOptions[1];
        try {
            if (value == 1800) {
                duration = durationOptions[0];
            } else if (value == 3600) {
                duration = durationOptions[1];
            } else if (value == 7200) {
                duration = durationOptions[2];
            } else if (value == 14400) {
                duration = durationOptions[3];
            }
            // These two checks are plain ifs, not else-ifs, but their values differ from the
            // earlier ones, so at most one branch matches.
            if (value == 21600)
                duration = durationOptions[4];
            if (value == 28800)
                duration = durationOptions[5];

        } catch (IndexOutOfBoundsException e) {
            duration = durationOptions[1];
            e.printStackTrace();
        }

        return duration;
    }
}
