/*
 * Shows and controls the member list of one multi-party tele-conference, named by the "name"
 * extra. onCreate reads that number's first call-log row for its participants, name, label and
 * numbertype, and finishes at once if there is no row. It then binds the SIP service, disables the
 * keyguard, registers one receiver for call, session and member broadcasts, and sends a query
 * order to the server through EmiCallAgent. refreshContactList rebuilds the displayed order from
 * the shared SessionInfo list and the adapter's muted and apply lists. Invites go through
 * ChooseContactsActivity as request 0, and the picked numbers are sent back as a users order.
 * onDestroy undoes the receiver, the binding and the keyguard, but only when onCreate got past its
 * early exits.
 */
package com.obvaren.emicall.ui;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.adapters.ConferenceMemberAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.StringUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiControlActivity extends BaseActivity implements View.OnClickListener {
    EmiCallApplication application;
    PreferenceStore activityHelper;
    SipCallSession callSession = null;
    private boolean unusedFlag = false;
    private KeyguardManager.KeyguardLock keyguardLock;
    private KeyguardManager keyguardManager;
    private boolean keyguardDisabled = false;

    /**
     * Numbers of every member currently in SessionInfo, in list order; rebuilt on each
     * refreshContactList.
     */
    private List<String> allNumbers = new ArrayList<String>();
    /**
     * Final display order handed to the adapter: apply-list numbers, then members in neither
     * adapter list, then muted numbers, with the admin number pulled to the front.
     */
    private List<String> sortedNumbers = new ArrayList<String>();
    /**
     * Members that are in neither the adapter's muted list nor its apply list.
     */
    private List<String> pendingNumbers = new ArrayList<String>();
    /**
     * Copy of the adapter's apply list, taken on each refresh.
     */
    private List<String> joinedNumbersList = new ArrayList<String>();
    /**
     * Copy of the adapter's muted list, taken on each refresh.
     */
    private List<String> selectedNumbers = new ArrayList<String>();

    /**
     * The call log's participants string re-joined with ";" and with no trailing separator.
     */
    private String joinedNumbers;
    /**
     * Stays null when the participants string yields nothing.
     */
    String[] participantArray;
    String phoneNumber;
    String callMode;
    /**
     * Taken from the call log's numbertype column; parsed as a member count for host mode and as
     * the invite limit, so it must hold a decimal integer.
     */
    String numberType;
    String contactName;
    String numberLabel;
    private TextView noPeopleView;
    private ListView contactListView;
    private ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
    String unusedString;

    private TextView inviteButton;
    ConferenceMemberAdapter contactAdapter;
    TextView headerTitle;
    private View headerView;
    private TextView backButton;
    private TextView endConferenceButton;

    TextView timeView;
    private TextView whoView;
    private TextView titleView;
    SipService2 apiClient;
    String conferenceName;
    private ServiceConnection serviceConnection = new MultiControlServiceConnection(this);
    /**
     * Formats as, for example, "2024-01-31 09:05:00", with 24-hour time.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private BroadcastReceiver callReceiver = new MultiControlReceiver(this);

    /**
     * Resolves a number to its name in the local contact database, using the activity as context.
     */
    static String getLocalName(MultiControlActivity activity, String number) {
        return LocalContactDBHelper.getInstance().getLocalNameByPhoneNumber(activity, number);
    }

    // Builds the channel title from the current account's display name.
    static void updateConferenceName(MultiControlActivity activity) {
        // With no call_info extra the session stays null and conferenceName is left unchanged.
        if (activity.callSession != null) {
            ContactItem contact = WebContactInfo.getInstance()
                    .getContactByAccount(EmiCallApplication.getCurrentSipProfile().account);
            // A contact whose displayname is "Desk" gives "Desk" followed by the channel string;
            // with no contact, only the channel string is used.
            activity.conferenceName = (contact != null ? contact.displayname : "")
                    + activity.getString(R.string.private_intercom_channel);
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multi_control_activity);
        // 0 is SCREEN_ORIENTATION_LANDSCAPE, so tablets are held in landscape.
        if (DeviceUtils.isTablet())
            setRequestedOrientation(0);
        // Lets the screen appear over the lock screen; together with the keyguard lock below, it
        // can be used without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // begin stays true until onDestroy sets it back to false, on both of its exit paths.
        SessionInfo.getInstance().begin = true;
        SessionInfo.getInstance().exit = false;

        // Empties the shared member list, so nothing from an earlier conference is shown before
        // the server answers.
        SessionInfo.getInstance().clear();
        phoneNumber = getIntent().getStringExtra("name");
        // A fixed mode value, passed into both the query order and the invite users order.
        callMode = "4";

        Uri uri = Uri.parse("content://com.obvaren.emicall.db/calllogs");
        // Only the first matching row is read; any further rows for the same number are ignored.
        Cursor localCursor = getContentResolver().query(uri, null,
                "number = ?", new String[] { this.phoneNumber }, null);
        // Finishing here leaves application null, which onDestroy uses to skip the cleanup for
        // steps never taken.
        if (localCursor == null) {
            finish();
            return;
        }
        // The cursor is closed before finishing; a null cursor has nothing to close.
        if (localCursor.getCount() == 0) {
            localCursor.close();
            finish();
            return;
        }

        localCursor.moveToPosition(0);
        String str = localCursor.getString(localCursor
                .getColumnIndex("participants"));

        contactName = localCursor.getString(localCursor
                .getColumnIndex("name"));

        numberLabel = localCursor.getString(localCursor
                .getColumnIndex("numberlabel"));
        numberType = localCursor.getString(localCursor
                .getColumnIndex("numbertype"));

        joinedNumbers = "";
        // For "101;102;", split drops the trailing empty item, so the loop builds "101;102;" and
        // the cut below leaves "101;102".
        for (String s : str.split(";")) {
            joinedNumbers = joinedNumbers + s + ";";
        }

        // Cuts the last ";" added by the loop; an empty participants string becomes ";" and is cut
        // back to "".
        if (joinedNumbers.length() != 0) {
            joinedNumbers = joinedNumbers.substring(0,
                    -1 + joinedNumbers.length());
        }
        localCursor.close();

        if (!joinedNumbers.equals("")) {
            participantArray = joinedNumbers.split(";");
        }
        // The parsers take the server's answers for the conference open here; onDestroy resets it
        // to "".
        ConferenceListActivity.currentConferenceName = phoneNumber;
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        // Set only after the early exits, so a non-null application marks that the receiver,
        // binding and keyguard steps below were reached.
        this.application = (EmiCallApplication) getApplication();
        activityHelper = new PreferenceStore(this);
        if (getIntent().getExtras() != null) {
            callSession = (SipCallSession) getIntent().getExtras().get(
                    "call_info");
        }

        // setPackage makes the intent explicit, which bindService requires on newer Android
        // versions; the binding is released in onDestroy.
        bindService(new Intent("com.obvaren.emicall.service.SipService").setPackage(getPackageName()),
                serviceConnection, Context.BIND_AUTO_CREATE);

        // The manager and lock are created once; keyguardDisabled records that onDestroy must
        // re-enable the keyguard.
        if (this.keyguardManager == null) {
            this.keyguardManager = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE));
            this.keyguardLock = this.keyguardManager
                    .newKeyguardLock("com.sinicnet.intercom.inCallKeyguard");
        }
        this.keyguardDisabled = true;
        this.keyguardLock.disableKeyguard();
        // One receiver handles every action below, from call state to member mute, removal and
        // re-invite; it stays registered until onDestroy.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.service.CALL_CHANGED");
        localIntentFilter.addAction("com.service.REGISTRATION_CHANGED");
        localIntentFilter.addAction("com.service.MESSAGE_RECEIVED_GROUP");
        localIntentFilter.addAction("com.service.CALL_TSX_INFO");
        localIntentFilter.addAction("com.phone.action.INVENTVIEW");
        localIntentFilter.addAction("com.phone.action.INCOMING_CALL");
        localIntentFilter.addAction("remove_contact");
        localIntentFilter.addAction("mute_contact");
        localIntentFilter.addAction("unmute_contact");
        localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        localIntentFilter.addAction("monitor_quality");
        localIntentFilter.addAction("com.obvaren.emicall.action.CALL_FAILED");
        localIntentFilter.addAction("update_time");
        localIntentFilter.addAction("update_mute_status");
        localIntentFilter.addAction("update_unmute_status");
        localIntentFilter.addAction("reinvite_contact");
        registerReceiver(callReceiver, localIntentFilter);
        headerView = findViewById(R.id.inc_header);
        backButton = (TextView) headerView.findViewById(R.id.tv_header_back);
        backButton.setOnClickListener(this);

        headerTitle = (TextView) headerView.findViewById(R.id.tv_header_title);
        headerTitle.setText(getResources().getString(R.string.meeting_multi));

        contactListView = (ListView) findViewById(R.id.contact_list);
        contactAdapter = new ConferenceMemberAdapter(this);
        contactListView.setAdapter(contactAdapter);

        this.noPeopleView = ((TextView) findViewById(R.id.no_people));
        // Runs with whatever SessionInfo holds right after the clear above, so the empty-list view
        // is set up before any server data arrives.
        refreshContactList();
        ContactItem localContactItem = LocalContactDBHelper.getInstance()
                .getContactByPhone(
                        EmiCallApplication.getCurrentSipProfile().phone);

        this.whoView = ((TextView) findViewById(R.id.tv_who));
        // The name part is left empty if the current profile's phone has no local contact.
        this.whoView.setText((localContactItem != null ? localContactItem.displayname : "")
                + getResources().getString(R.string.private_intercom_channel));

        this.titleView = ((TextView) findViewById(R.id.tv_title));
        this.titleView.setText(getIntent().getStringExtra("title"));

        this.timeView = ((TextView) findViewById(R.id.tv_time));

        this.endConferenceButton = ((TextView) findViewById(R.id.tv_end_conference));

        this.endConferenceButton.setOnClickListener(this);


        this.inviteButton = ((TextView) findViewById(R.id.tv_invite));
        this.inviteButton.setOnClickListener(this);

        // Asks the server for this conference's state using numberType, the conference number and
        // callMode "4".
        EmiCallAgent.getInstance().sendOrder(
                BuildXmlUtils.buildTcQueryXml(numberType, phoneNumber,
                        callMode));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While a missed call is pending, the missed-call notification is pointed at this screen
        // when it starts; onStop points it back to the call log.
        if (NotificationHelper.hasMissedCall) {
            if (NotificationHelper.missedCallNotification != null) {
                NotificationHelper.missedCallNotification.contentIntent = PendingIntent
                        .getActivity(this, 0, new Intent(getClass().getName()),
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with id 6 replaces the existing notification, so only its tap target
            // changes.
            notificationManager.notify(6,
                    NotificationHelper.missedCallNotification);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (NotificationHelper.hasMissedCall) {
            if (NotificationHelper.missedCallNotification != null) {
                // Once the screen is hidden, tapping the notification opens the call log action
                // instead of this activity.
                NotificationHelper.missedCallNotification.contentIntent = PendingIntent
                        .getActivity(
                                this,
                                0,
                                new Intent(
                                        "com.phone.action.CALLLOG"),
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(6,
                    NotificationHelper.missedCallNotification);
        }
    }

    final void refreshContactList() {
        // The local copy is refilled from SessionInfo, so later reads such as the invite list see
        // the same snapshot.
        contacts.clear();
        contacts.addAll(SessionInfo.getInstance().getList());

        allNumbers.clear();
        int i = 0;
        String str = "";
        Iterator<ContactItem> localIterator = contacts.iterator();
        while (localIterator.hasNext()) {
            ContactItem localContactItem = localIterator.next();
            // A member counts as in the meeting exactly when it is online.
            localContactItem.isInMeeting = localContactItem.isOnLine;

            // Counts members whose in flag is set; the total decides host mode below.
            if (localContactItem.in)
                i++;
            // If more than one member has the admin role, the last one in the list wins.
            if (localContactItem.isAdminRole())
                str = localContactItem.number;
            allNumbers.add(localContactItem.number);
        }

        if (noPeopleView != null)
            noPeopleView
                    .setVisibility(allNumbers.size() == 0 ? 0 : View.GONE);
        if (contactAdapter != null) {
            // Host mode is on only when the count of members that are in equals the member count
            // parsed from numberType, for example 3 in against "3".
            if (i == StringUtils2.parseMemberCount(numberType)) {
                contactAdapter.setHostMode(true);
            } else {
                contactAdapter.setHostMode(false);
            }
            sortedNumbers.clear();
            selectedNumbers.clear();
            pendingNumbers.clear();
            joinedNumbersList.clear();

            String number;
            // The add sits in the loop's update clause, so every muted number is copied into
            // selectedNumbers.
            for (Iterator<String> localIterator2 = this.contactAdapter
                    .getMutedList().iterator(); localIterator2.hasNext(); selectedNumbers
                    .add(number))
                number = ((String) localIterator2.next());

            // The same pattern copies every apply-list number into joinedNumbersList; numbers from
            // either adapter list are kept even if they are no longer members.
            for (Iterator<String> localIterator3 = this.contactAdapter
                    .getApplyList().iterator(); localIterator3.hasNext(); this.joinedNumbersList
                    .add(number))
                number = ((String) localIterator3.next());

            // A member goes to pendingNumbers only if it is in neither adapter list.
            for (Iterator<String> localIterator4 = this.allNumbers.iterator(); localIterator4
                    .hasNext();) {

                number = ((String) localIterator4.next());
                if ((!this.selectedNumbers.contains(number))
                        && (!this.joinedNumbersList.contains(number))) {

                    this.pendingNumbers.add(number);
                }
            }
            // Each group is added in turn, and the admin number is inserted at index 0 when it is
            // reached; apply [B], pending [A (admin), C] and muted [D] give A, B, C, D.
            for (String n : joinedNumbersList) {
                if (n.equals(str))
                    this.sortedNumbers.add(0, n);
                else
                    this.sortedNumbers.add(n);
            }

            for (String n : pendingNumbers) {
                if (n.equals(str))
                    sortedNumbers.add(0, n);
                else
                    sortedNumbers.add(n);
            }

            for (String n : selectedNumbers) {
                if (n.equals(str))
                    sortedNumbers.add(0, n);
                else
                    sortedNumbers.add(n);
            }

            contactAdapter.setMembers(this.sortedNumbers);
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // A null application means onCreate exited early, so there is no receiver to unregister,
        // which would throw, and no binding or keyguard change to undo.
        if (application == null) {
            SessionInfo.getInstance().begin = false;
            super.onDestroy();
            return;
        }
        // Clearing the conference name hands the static slot back for the next conference screen.
        ConferenceListActivity.currentConferenceName = "";
        unregisterReceiver(callReceiver);
        unbindService(serviceConnection);

        if (this.keyguardDisabled)
            this.keyguardLock.reenableKeyguard();
        super.onDestroy();
        // When the app is in the background with no missed calls or messages, the status
        // notification is shown, pointing at the dialer action or at the parent activity's class.
        if ((application.isAppInBackground())
                && (NotificationHelper.missedCallCount == 0)
                && (NotificationHelper.missedMessageCount == 0)) {
            if (getParent() == null)
                NotificationHelper.getInstance(this).showStatusNotification(
                        "com.phone.action.DIALER");
            else
                NotificationHelper.getInstance(this).showStatusNotification(
                        getParent().getClass().getName());
        }
        SessionInfo.getInstance().begin = false;
        // Drops the window and list backgrounds so their drawables are not held after destruction.
        getWindow().setBackgroundDrawable(null);
        contactListView.setBackgroundResource(0);
    }

    @Override
    protected void onActivityResult(int paramInt1, int paramInt2,
                                    Intent paramIntent) {
        // Request 8 and cancelled results are ignored; only request 0 (invite) is handled.
        if ((paramInt2 != RESULT_OK) || (paramInt1 == 8)) {
        } else if (paramInt1 == 0) {
            // The invite screen returns the picked numbers under "sender".
            ArrayList<String> localArrayList = (ArrayList<String>) paramIntent
                    .getSerializableExtra("sender");
            // Each pick's old joined or rejected entry, keyed by "9" plus the number, is removed;
            // a member "9123" is sent to the picker as "123" and keyed again as "9123".
            for (String number : localArrayList) {
                if (SessionInfo.getInstance().joinedList.containsKey("9"
                        + number))
                    SessionInfo.getInstance().joinedList.remove("9" + number);
                if (SessionInfo.getInstance().rejectedList.containsKey("9"
                        + number))
                    SessionInfo.getInstance().rejectedList.remove("9" + number);
            }
            // If there is no agent instance, the picks are dropped and no users order is sent.
            if (EmiCallAgent.getInstance() != null) {
                EmiCallAgent.getInstance().sendOrder(
                        BuildXmlUtils.buildTcUsersXml(phoneNumber,
                                localArrayList, callMode, numberType));
            }
        }
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.tv_header_back:
                this.finish();
                break;
            case R.id.tv_invite:
                // Existing members are passed with their first character removed, so the picker
                // can mark them as already selected.
                Intent localIntent1 = new Intent(this, ChooseContactsActivity.class);
                ArrayList localArrayList = new ArrayList();
                Iterator localIterator = this.contacts.iterator();
                while (localIterator.hasNext()) {
                    String str = ((ContactItem) localIterator.next()).number.substring(1);
                    localArrayList.add(str);
                }


                localIntent1.putExtra("invite_type", "teleinvite");
                localIntent1.putExtra("selected_people", localArrayList);
                // Integer.valueOf throws if numberType is not a decimal integer string.
                localIntent1.putExtra("max_tele_part", Integer.valueOf(this.numberType));
                // Request code 0 is the only code onActivityResult acts on.
                startActivityForResult(localIntent1, 0);
                break;
            case R.id.tv_end_conference:
                // Builds a confirm dialog from the confirm_dialog layout; cancel and confirm each
                // get a listener holding this dialog.
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(
                        this, R.style.MyDialogStyle);
                final AlertDialog localAlertDialog = localBuilder.create();
                LayoutInflater localLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View localView = localLayoutInflater.inflate(R.layout.confirm_dialog, null);
                final TextView confirmTextView = (TextView) localView.findViewById(R.id.txt_confirm);
                final TextView cancelTextView = (TextView) localView.findViewById(R.id.txt_cancel);
                TextView infoTextView = (TextView) localView.findViewById(R.id.txt_info);
                infoTextView.setText(getResources().getString(R.string.tele_conference_exit_confirm));
                cancelTextView.setOnClickListener(new DismissDialogClickListener2(this, localAlertDialog));
                confirmTextView.setOnClickListener(new EndMeetingClickListener(this, localAlertDialog));
                Window localWindow = localAlertDialog.getWindow();
                // The content view is set after show(), which the dialog needs for
                // setContentView to take effect.
                localWindow.setGravity(Gravity.BOTTOM);
                localWindow.setWindowAnimations(R.style.mystyle);
                localAlertDialog.show();
                localAlertDialog.setContentView(localView);
                break;
        }
    }

    @Override
    public void onNewIntent(Intent paramIntent) {
        // A new intent naming a different conference replaces this screen with a fresh instance; a
        // missing or identical name keeps the current one.
        if ((paramIntent.getStringExtra("name") != null)
                && (!paramIntent.getStringExtra("name").equals(phoneNumber))) {

            finish();
            // The new instance is started through the action string, with only the name extra
            // carried over.
            Intent localIntent = new Intent(
                    "com.obvaren.emicall.ui.MultiControlActivity");
            localIntent.putExtra("name", paramIntent.getStringExtra("name"));
            startActivity(localIntent);
        }
        super.onNewIntent(paramIntent);
    }
}
