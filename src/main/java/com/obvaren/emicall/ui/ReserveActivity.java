/*
 * Drives a form for booking a phone conference. The form covers the title, start time, duration,
 * room size, recording and participants, and can be prefilled from a call-log item or a contact
 * list passed in the intent. onCreate registers a broadcast receiver, loads the duration and room
 * string arrays, and reads the intent to pick a mode: new, edit (1) or recall (2). It then builds
 * the views, starts the teleMarket text fetch and starts a room-list thread. Each row opens a
 * picker dialog or a child activity, and results flow back through onActivityResult or listener
 * helpers that read and write the package-private fields. The confirm button validates the form,
 * broadcasts "SHOW_DIALOG", sends a reservation order through EmiCallAgent, then opens the
 * conference list.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.date.DateContext;
import com.obvaren.emicall.date.DateTimePicker;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.ui.adapters.ReserveMemberAdapter;
import com.obvaren.emicall.ui.adapters.SelectItemAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.ToastUtils;
import com.obvaren.emicall.utils.UserSession;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Several view and dialog fields are package-private rather than private. This lets the
 * same-package listener, receiver and thread helpers built with this activity read and update
 * them.
 */
public class ReserveActivity extends BaseActivity implements View.OnClickListener {
    private View headerView;
    private TextView headerBack;
    private TextView headerTitle;
    private TextView headerFunction;
    private RelativeLayout titleLayout;
    TextView titleText;
    private RelativeLayout startTimeLayout;
    TextView startTimeText;
    private RelativeLayout durationLayout;
    TextView durationText;
    RelativeLayout typeLayout;
    TextView typeText;
    private ImageView roomTypeIcon;
    ToggleButton recordToggle;
    TextView recordText;
    ToggleButton messageToggle;
    private RelativeLayout participantsLayout;
    private TextView participantsText;
    private ExtendGridView participantsGrid;
    ReserveMemberAdapter participantsAdapter;

    /**
     * Mode flag set from the intent. 1 means editing the passed call-log item and also locks the
     * room type, 2 only changes the header title, and any other value is a new reservation.
     */
    private int meetingType = 0;
    private PttCallLogItem callLogItem = null;
    /**
     * Semicolon-separated participant entries. initViews drops the first character of each entry
     * before showing it, so "X123;X456" yields 123 and 456.
     */
    private String phoneNumbers = "";

    /**
     * Starts false. While false, tapping the record toggle is undone and a toast is shown instead.
     */
    boolean recordAllowed = false;
    String[] preferenceEntries = null;
    /**
     * Labels for the six duration choices. Index 0..5 maps to 1800, 3600, 7200, 14400, 21600 and
     * 28800 seconds in both conversion methods.
     */
    String[] durationValues = null;
    String[] roomValues = null;
    AlertDialog roomDialog;
    AlertDialog durationDialog;

    DateTimePicker datePicker;
    PreferenceStore settings;

    // Looks up the locally stored contact name for a phone number.
    static String getLocalName(ReserveActivity activity, String number) {
        return LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(activity, number);
    }

    /**
     * Static bridge so same-package helpers built with this activity can turn a duration label
     * into seconds through the private converter.
     */
    static int getDurationSeconds(ReserveActivity activity, String text) {
        return activity.durationSecondsFromText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reserve_activity);

        // Tablets are locked to landscape before any view is looked up.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        app = (EmiCallApplication) getApplicationContext();
        settings = new PreferenceStore(app);

        // The receiver listens for the reserve result and call-failure actions at priority 100. It
        // stays registered for the whole activity life and is removed in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("can_reserve");
        intentFilter.addAction("com.obvaren.emicall.action.CALL_FAILED");
        intentFilter.setPriority(100);
        registerReceiver(callReceiver, intentFilter);
        // The string arrays must be loaded before initViews, because initViews indexes
        // durationValues[1] for the default duration.
        preferenceEntries = getResources().getStringArray(R.array.entries_list_preference);
        durationValues = getResources().getStringArray(R.array.entriesvalue_list_duration);
        roomValues = getResources().getStringArray(R.array.entriesvalue_list_room);
        Intent receivedIntent = getIntent();
        if (receivedIntent != null) {
            // A call-log item means edit mode: its numbers and title prefill the form. An explicit
            // "meeting_type" extra is read afterwards, so it overrides that mode.
            if (receivedIntent.hasExtra("intent_ptt_call_log_item")) {
                callLogItem = (PttCallLogItem) receivedIntent.getSerializableExtra("intent_ptt_call_log_item");
                phoneNumbers = callLogItem.getPhoneNumber();
                meetingType = 1;
            } else if (receivedIntent.hasExtra("contacts")) {
                phoneNumbers = receivedIntent.getStringExtra("contacts");
            }
            if (receivedIntent.hasExtra("meeting_type")) {
                meetingType = receivedIntent.getIntExtra("meeting_type", 0);
            }
        }
        headerView = findViewById(R.id.inc_header);
        headerBack = (TextView) headerView.findViewById(R.id.tv_header_back);
        headerTitle = (TextView) headerView.findViewById(R.id.tv_header_title);
        headerFunction = (TextView) headerView.findViewById(R.id.tv_header_function);
        headerBack.setOnClickListener(this);
        if (meetingType == 1) {
            headerTitle.setText(getString(R.string.reserve_meeting_edit));
        } else if (meetingType == 2) {
            headerTitle.setText(getString(R.string.reserve_meeting_recall));
        } else {
            headerTitle.setText(getString(R.string.reserve_meeting));
        }
        headerFunction.setText(getString(R.string.confirm));
        headerFunction.setOnClickListener(this);
        initViews();
        // typeLayout exists only after initViews, so disabling it must come after that call. The
        // row stays disabled until something re-enables it, so the room picker cannot open before
        // then.
        WebService.fetchTeleMarketText(reserveCallback);
        typeLayout.setEnabled(false);
        new RoomListLoadThread(this, "checkingMeetingRoom").start();
    }

    /**
     * Fills every row from the call-log item when one was passed, otherwise from defaults. Needs
     * settings, durationValues and phoneNumbers to be set first.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_meeting_title);
        titleLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_meeting_title_content);
        if (callLogItem != null) {
            titleText.setText(callLogItem.getTitle());
        } else {
            // getInstance is called only for its side effect. The current contact is then read
            // through the static accessor.
            UserSession.getInstance();
            ContactItem contactItem = UserSession.getCurrentContact();
            if (contactItem != null) {
                titleText.setText(contactItem.displayname + getResources().getString(R.string.has_reserved));
            }
        }

        startTimeLayout = (RelativeLayout) findViewById(R.id.rl_starttime);
        startTimeLayout.setOnClickListener(this);
        startTimeText = (TextView) findViewById(R.id.tv_starttime_content);
        if (callLogItem != null) {
            startTimeText.setText(callLogItem.getStarttime());
        } else {
            // The default start time is "now" with the stored server_time_delta milliseconds
            // subtracted, formatted in the fixed Asia/Shanghai zone as yyyy-MM-dd HH:mm. This
            // matches the zone and pattern used to parse the value on confirm.
            TimeZone tzone = TimeZone.getTimeZone("Asia/Shanghai");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            simpleDateFormat.setTimeZone(tzone);
            int offset = settings.getInt("server_time_delta", 0);
            String formattedDate = simpleDateFormat.format(new Date(System.currentTimeMillis() - offset));
            startTimeText.setText(formattedDate);
        }

        durationLayout = (RelativeLayout) findViewById(R.id.rl_duration);
        durationLayout.setOnClickListener(this);
        durationText = (TextView) findViewById(R.id.tv_duration_content);
        // The local String shadows the durationText field, hence this.durationText below. The
        // default label durationValues[1] corresponds to 3600 seconds.
        String durationText = this.durationValues[1];
        if (callLogItem != null) {
            // Stored call duration in seconds maps back to a label. For example, 7200 gives
            // durationValues[2], and any unlisted value stays on durationValues[1].
            durationText = this.durationTextFromSeconds(StringUtils2.toInt(callLogItem.getCallDuration()));
        }
        this.durationText.setText(durationText);

        typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
        typeLayout.setOnClickListener(this);
        typeText = (TextView) findViewById(R.id.tv_type_content);
        roomTypeIcon = (ImageView) findViewById(R.id.iv_room_type);
        // In edit mode the room icon is hidden, and the rl_type click handler also ignores taps,
        // so the room size cannot be changed.
        if (meetingType == 1) {
            roomTypeIcon.setVisibility(View.GONE);
        }

        recordToggle = (ToggleButton) findViewById(R.id.tb_set_record);
        if (callLogItem != null) {
            recordToggle.setChecked(callLogItem.isRecord());
        } else {
            // New reservations default to recording on. The label below reflects whichever state
            // the toggle ended with.
            recordToggle.setChecked(true);
        }
        recordToggle.setOnClickListener(this);
        recordText = (TextView) findViewById(R.id.tv_record_content);
        int textId = recordToggle.isChecked() ? R.string.tele_conference_record_open
                : R.string.tele_conference_record_close;
        recordText.setText(getString(textId));

        messageToggle = (ToggleButton) findViewById(R.id.tb_set_message);
        messageToggle.setChecked(false);

        participantsLayout = (RelativeLayout) findViewById(R.id.rl_participants);
        participantsLayout.setOnClickListener(this);
        participantsText = (TextView) findViewById(R.id.tv_participants_content);
        // Count label starts at 1 for the case where only the current user is listed. It is
        // overwritten with split.length when numbers were passed.
        participantsText.setText("1" + getResources().getString(R.string.people));
        participantsGrid = (ExtendGridView) findViewById(R.id.gv_participants);
        List<String> list = new ArrayList<String>();
        // With no numbers passed, the list holds only the current user, added only while a SIP
        // profile exists: the mobile number, or the telephone number when mobile is null.
        if (TextUtils.isEmpty(phoneNumbers)) {
            if (app.getCurrentSipProfile() != null) {
                ContactItem contactItem = WebUrlManager.getInstance().getContact();
                if (contactItem.mobile != null)
                    list.add(contactItem.mobile);
                else
                    list.add(contactItem.telephone);
            }
        } else {
            String[] split = phoneNumbers.split(";");
            for (int i = 0; i < split.length; i++) {
                list.add(split[i].substring(1));
            }
            participantsText.setText(split.length + getResources().getString(R.string.people));
        }
        // The adapter receives the count label so it can keep the shown participant count in step
        // with its list.
        participantsAdapter = new ReserveMemberAdapter(this, list, true, participantsText);
        participantsGrid.setAdapter(participantsAdapter);
    }

    /**
     * Dispatches taps on every form row and header button. Pickers store their choice in the row's
     * TextView, and confirm reads all values back from those TextViews.
     */
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.rl_meeting_title : {
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra(EditActivity.TITLE_KEY, getResources().getString(R.string.meeting_title));
                intent.putExtra(EditActivity.NAME_KEY, "");
                intent.putExtra(EditActivity.CONTENT_KEY, titleText.getText());
                intent.putExtra(EditActivity.INPUT_TYPE_KEY, "");
                intent.putExtra("specialNeed", "GROUP_DISPLAY_ADD_GROUP_EDIT_NAME");
                // EditActivity returns the new title with resultCode 9. onActivityResult checks
                // that result code, not this request code 5.
                startActivityForResult(intent, 5);
                break;
            }
            case R.id.rl_starttime : {
                View dialogLayout = LayoutInflater.from(this).inflate(
                        R.layout.month_day_hour_minute_timer_picker_dialog, null);
                DateContext dateContext = new DateContext(this);
                datePicker = new DateTimePicker(dialogLayout);
                // The picker's textSize is set from DateContext's screen height.
                datePicker.textSize = dateContext.getScreenHeight();
                // The picker opens on the same server-adjusted Shanghai time as the default start
                // time. Calendar.MONTH is zero-based, so it is passed unchanged to initPickers.
                int offset = settings.getInt("server_time_delta", 0);
                TimeZone tzone = TimeZone.getTimeZone("Asia/Shanghai");
                Date date = new Date(System.currentTimeMillis() - offset);
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(tzone);
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                datePicker.initPickers(year, month, day, hour, minute);
                AlertDialog alert = new AlertDialog.Builder(this, R.style.MyDialogStyle)
                        .create();
                TextView title = (TextView) dialogLayout.findViewById(R.id.title);
                title.setText(getResources().getString(
                        R.string.please_select_order_meeting_time));
                TextView tvpositive = (TextView) dialogLayout
                        .findViewById(R.id.btn_positive);
                TextView tvnegative = (TextView) dialogLayout
                        .findViewById(R.id.btn_negative);

                // The positive button writes the chosen time back through the activity; the
                // negative one only dismisses the dialog.
                tvpositive.setOnClickListener(new ApplyValueClickListener(this, alert, dialogLayout));
                tvnegative.setOnClickListener(new DismissAlertClickListener(this, alert, dialogLayout));
                Window window = alert.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.mystyle);
                // setContentView is called after show(), once the dialog window exists, so the
                // custom layout replaces the default AlertDialog content.
                alert.show();
                alert.setContentView(dialogLayout);
                break;
            }
            case R.id.rl_duration : {
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.duration_dialog, null);
                // Kept in a field so onDestroy can dismiss it if it is still showing.
                durationDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
                ListView listView = (ListView) popupView.findViewById(R.id.duration_listview);
                TextView cancel = (TextView) popupView.findViewById(R.id.txt_cancel);
                // SelectItemAdapter gets the current label so it can mark the present choice. Item
                // taps are handled by RoomItemClickListener, which receives the cancel view.
                listView.setAdapter(new SelectItemAdapter(this, durationValues,
                        durationText.getText().toString()));
                listView.setOnItemClickListener(new RoomItemClickListener(this, cancel));
                cancel.setOnClickListener(new DismissPopupClickListener(this, cancel));
                durationDialog.show();

                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = durationDialog.getWindow().getAttributes();
                // Width is forced to the full display width and the window is anchored to the
                // bottom, so the list appears as a bottom sheet.
                params.width = display.getWidth(); // 设置dialog宽度为屏幕的宽度
                durationDialog.getWindow().setAttributes(params);
                Window window = durationDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.mystyle);
                durationDialog.setContentView(popupView);
                break;
            }
            case R.id.rl_type : {
                if (meetingType != 1) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.room_dialog, null);
                    roomDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
                    ListView listView = (ListView) popupView.findViewById(R.id.room_listview);
                    TextView cancel = (TextView) popupView.findViewById(R.id.txt_cancel);
                    listView.setAdapter(new SelectItemAdapter(this, roomValues,
                            typeText.getText().toString()));
                    listView.setOnItemClickListener(new TypeItemClickListener(this, cancel));
                    cancel.setOnClickListener(new DismissTypePopupClickListener(this, cancel));
                    roomDialog.show();

                    Display display = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams params = roomDialog.getWindow().getAttributes();
                    params.width = display.getWidth(); // 设置dialog宽度为屏幕的宽度
                    roomDialog.getWindow().setAttributes(params);
                    Window window = roomDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.mystyle);
                    roomDialog.setContentView(popupView);
                }
                break;
            }
            case R.id.rl_participants : {
                // The room row must be filled first, because the participant limit is parsed from
                // it.
                if (typeText.getText().toString().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.select_room),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The limit is the text before the first occurrence of the room label string. For
                // example, "8" followed by that label gives 8; the picker only opens while fewer
                // than 8 phones are listed.
                int maxTeleParticipants = Integer.valueOf(typeText.getText().toString()
                        .substring(0,
                                typeText.getText().toString().indexOf(getResources().getString(R.string.room))));
                if (participantsAdapter.getPhones().size() < maxTeleParticipants) {
                    Intent intent = new Intent(this, ChooseContactsActivity.class);
                    intent.putExtra("invite_type", "reserveinvite");
                    intent.putExtra("max_tele_part", maxTeleParticipants);
                    // Current phones are passed so the chooser can preselect them. The chosen list
                    // returns as "sender" with RESULT_OK under request code 0.
                    intent.putExtra("selected_people", (Serializable) participantsAdapter.getPhones());
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.max_participants),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            }
            case R.id.tb_set_record : {
                // The ToggleButton has already flipped its state on click. Setting the inverse
                // restores the previous state when recording is not allowed.
                if (!recordAllowed) {
                    recordToggle.setChecked(!recordToggle.isChecked());
                    ToastUtils.showToast(this, R.string.tele_conference_no_record);
                    break;
                }
                recordText.setText(getString(recordToggle.isChecked() ? R.string.tele_conference_record_open
                        : R.string.tele_conference_record_close));
                break;
            }
            case R.id.tv_header_back : {
                finish();
                break;
            }
            // Checks run in order: title, start time, duration, at least 2 participants, then
            // room. The first failing check shows a toast and returns, so nothing is sent.
            case R.id.tv_header_function : {
                if (titleText.getText().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.input_title),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (startTimeText.getText().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.input_starttime),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (durationText.getText().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.input_duration),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (participantsAdapter.getCount() < 2) {
                    Toast.makeText(this, getResources().getString(R.string.input_participants),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (typeText.getText().toString().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.select_room),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without an active SIP session the screen closes after a toast, and no order is
                // sent.
                if (!app.isSipActive()) {
                    ToastUtils.showToast(this,
                            getResources().getString(R.string.can_not_filetrans_file));
                    finish();
                    break;
                }
                try {
                    TimeZone tzone = TimeZone.getTimeZone("Asia/Shanghai");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm");
                    simpleDateFormat.setTimeZone(tzone);
                    // The timestamp stays 0 when the start-time row is hidden. Otherwise the text
                    // is parsed in Shanghai time and converted from milliseconds to seconds by
                    // dividing by 1000.
                    long timestamp = 0;
                    if (startTimeLayout.getVisibility() == View.VISIBLE) {
                        String startTime = startTimeText.getText().toString();
                        Date tmprent = simpleDateFormat.parse(startTime);
                        timestamp = tmprent.getTime();
                        timestamp = timestamp / 1000;
                    }
                    // resetReserveState dismisses this progress dialog if the reservation fails.
                    showProgressDialog(getResources().getString(R.string.create_meeting), false);
                    int seconds = durationSecondsFromText(durationText.getText().toString());
                    String room = typeText.getText()
                            .toString()
                            .substring(
                                    0,
                                    typeText.getText()
                                            .toString()
                                            .indexOf(
                                                    getResources()
                                                            .getString(R.string.room)));
                    StringBuilder builder = new StringBuilder();
                    // Each phone gets a "9" prefix and a trailing ";". The entry equal to the SIP
                    // username is replaced with the user's mobile number. For example,
                    // ["111","222"] becomes "9111;9222" once the last separator is deleted.
                    for (String str : participantsAdapter.getPhones()) {
                        UserSession.getInstance();
                        ContactItem userInfo = UserSession.getCurrentContact();
                        if (str.equals(app.getCurrentSipProfile().username)) {
                            builder.append("9" + userInfo.mobile);
                            builder.append(";");
                            continue;
                        }
                        builder.append("9" + str);
                        builder.append(";");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    boolean isRecord = recordToggle.isChecked();

                    // The same room, title, duration, number string and record flag are broadcast
                    // as "SHOW_DIALOG" before the order is sent.
                    Intent broadcastIntent = new Intent("SHOW_DIALOG");
                    broadcastIntent.putExtra("room", room);
                    broadcastIntent.putExtra("title", titleText.getText().toString());
                    broadcastIntent.putExtra("duration", String.valueOf(seconds));
                    broadcastIntent.putExtra("number", builder.toString());
                    broadcastIntent.putExtra("isRecord", isRecord);
                    broadcastIntent.putExtra("multi", false);
                    sendBroadcast(broadcastIntent);
                    // Edit mode builds the full XML with the existing item's name. Other modes use
                    // the simple variant, which has no name.
                    if (meetingType == 1) {
                        EmiCallAgent
                                .getInstance()
                                .sendOrder(BuildXmlUtils.buildReserveXml(
                                        callLogItem.getName(),
                                        String.valueOf(timestamp), String.valueOf(seconds),
                                        room, builder.toString(), participantsAdapter.getPhones()
                                                .size(), isRecord));
                    } else {
                        EmiCallAgent
                                .getInstance()
                                .sendOrder(BuildXmlUtils.buildReserveSimpleXml(
                                        String.valueOf(timestamp), String.valueOf(seconds), room,
                                        builder.toString(), participantsAdapter.getPhones().size(),
                                        isRecord));
                    }
                } catch (Exception ex) {
                    // Errors are only printed. The finally block still opens the phone-meeting
                    // conference list, and the activity finishes either way.
                    ex.printStackTrace();
                } finally {
                    Intent intent = new Intent(this, ConferenceListActivity.class);
                    intent.putExtra("display_tag", "phone_meeting");
                    startActivity(intent);
                }
                finish();
                break;
            }
        }
    }

    /** A failed reservation leaves the form usable again: the "creating meeting" dialog closes. */
    final void resetReserveState() {
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 9 is EditActivity's title result. data is read without a null check in this
        // branch.
        if (resultCode == 9) {
            titleText.setText(data.getStringExtra("data"));
        } else if (resultCode == RESULT_OK && data != null) {
            @SuppressWarnings({
                    "unchecked", "unchecked"
            })
            ArrayList<String> listItems = (ArrayList<String>) data.getSerializableExtra("sender");
            // The returned list is copied into a new ArrayList before it is handed to the adapter,
            // then the count label is refreshed.
            ArrayList<String> items = new ArrayList<String>();
            items.addAll(listItems);
            participantsAdapter.setPhones(items);
            participantsAdapter.notifyDataSetChanged();
            participantsText.setText(participantsAdapter.getPhones().size()
                    + getResources().getString(R.string.people));
        }
    }

    /**
     * Maps a stored duration in seconds to its label. Any value outside the six known ones falls
     * back to durationValues[1]. The catch also falls back to durationValues[1] when the array
     * holds fewer entries than a matched index needs.
     */
    private String durationTextFromSeconds(int duration) {
        String durationText = this.durationValues[1];
        try {
            if (duration == 1800) {
                durationText = this.durationValues[0];
            } else if (duration == 3600) {
                durationText = this.durationValues[1];
            } else if (duration == 7200) {
                durationText = this.durationValues[2];
            } else if (duration == 14400) {
                durationText = this.durationValues[3];
            } else if (duration == 21600) {
                durationText = this.durationValues[4];
            } else if (duration == 28800) {
                durationText = this.durationValues[5];
            }
        } catch (IndexOutOfBoundsException ex) {
            durationText = this.durationValues[1];
            ex.printStackTrace();
        }
        return durationText;
    }

    /**
     * Reverse of durationTextFromSeconds. The matching label's index selects the seconds; unknown
     * text keeps index 1, giving 3600. For example, durationValues[3] gives 14400.
     */
    private int durationSecondsFromText(String text) {
        int duration = 3600;
        int index = 1;
        for (int i = 0; i < this.durationValues.length; ++i) {
            if (this.durationValues[i].equals(text)) {
                index = i;
                break;
            }
        }
        if (index == 0) {
            duration = 1800;
        } else if (index == 1) {
            duration = 3600;
        } else if (index == 2) {
            duration = 7200;
        } else if (index == 3) {
            duration = 14400;
        } else if (index == 4) {
            duration = 21600;
        } else if (index == 5) {
            duration = 28800;
        }
        return duration;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(callReceiver);
        participantsAdapter = null;
        participantsGrid = null;
        datePicker = null;
        // Dialogs still showing are dismissed before the activity window goes away, and their
        // fields are cleared.
        if (roomDialog != null) {
            roomDialog.dismiss();
            roomDialog = null;
        }
        if (durationDialog != null) {
            durationDialog.dismiss();
            durationDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Created in a field initializer, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver callReceiver = new ReserveResultReceiver(this);

    /**
     * Passed to WebService.fetchTeleMarketText in onCreate; the callback holds this activity.
     */
    private Callback<String> reserveCallback = new RecordSwitchCallback(
            this);
}
