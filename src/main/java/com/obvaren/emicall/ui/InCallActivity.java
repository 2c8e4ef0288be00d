/*
 * Runs the screen for one SIP voice call, shown either as an incoming offer or as an active call,
 * until it ends. onCreate reads the callee number, the notify extra and an optional call session
 * from the intent. It fills names and avatars from customer records and local contacts, binds the
 * SIP service, registers a broadcast receiver, and takes a screen wake lock and a keyguard lock;
 * onDestroy releases them again. Button clicks, dial-pad keys and contact-chooser results become
 * calls on sipService. Package-visible static methods that take the activity as a parameter let
 * code outside the class change its shared fields and views. endSession tears the screen down once
 * per call, guarded by the shared SessionInfo exit flag, then broadcasts END_CALL and finishes the
 * activity 1.5 seconds later.
 */
package com.obvaren.emicall.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.AddressUtil;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.SipCallSession;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.CRMItem;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.models.SessionInfo;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebCustomerInfo;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.AvatarUtils;
import com.obvaren.emicall.utils.CallLogValuesBuilder;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.DialToneFeedback;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.CallDialpad;
import com.obvaren.emicall.widgets.RoundImageView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity handles its own clicks, touches and dial-pad keys. Most other listeners, the
 * receiver and the message handler are separate objects built with this activity as their
 * argument.
 */
public class InCallActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        CallDialpad.OnDialKeyListener
{

    /**
     * Turns a count of seconds into hh:mm:ss, with each field zero-padded to two digits. For
     * example 3725 gives 1 hour with 125 seconds left over, then 2 minutes and 5 seconds, so the
     * result is "01:02:05". Hours have no cap, so 360000 seconds prints as "100:00:00".
     */
    protected static String formatDuration(long duration)
    {
        // hour
        long hour = duration / 3600;
        // minute
        long hour_remainder = duration % 3600;
        // The remainder after whole hours is split into whole minutes, and the seconds that are
        // left over.
        long minute = hour_remainder / 60;
        // second
        long minute_remainder = hour_remainder % 60;
        long second = minute_remainder;
        // A value below 10 gets a leading zero. Larger values, including hours of 100 or more, are
        // printed as they are.
        String str_hour = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
        String str_minute = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
        String str_second = second < 10 ? "0" + String.valueOf(second) : String.valueOf(second);

        return str_hour + ":" + str_minute + ":" + str_second;

    }

    /**
     * Asks the bound SIP service to end the given call with code 0. Nothing happens while
     * sipService is null, and a remote failure is only printed.
     */
    static void hangUpSession(InCallActivity activity, int callId)
    {
        if (activity.sipService != null) {
            try {
                Logger.warn("InCallActivity", "Hang UP Call:" + callId);
                activity.sipService.hangup(callId, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // reads the system telephony state through the hidden ITelephony interface
    static void onIncomingCall(InCallActivity activity, String number)
    {
        ITelephony telephony = null;
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        Method method = null;
        try {
            // The method is looked up by reflection. If the lookup fails, method stays null and
            // the telephony state is not read.
            method = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
            method.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method == null) {
            return;
        }
        try {
            telephony = (ITelephony) method.invoke(telephonyManager, (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // When invoke fails, telephony is still null and the state is not read.
        if (telephony == null) {
            return;
        }
        try {
            // Any state of the system phone other than idle shows a short toast with the number
            // followed by the missed-call text. While the phone is idle, nothing is shown.
            if (telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                Toast.makeText(activity, number + " " + activity.getString(R.string.missed_calllog),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a quality score onto the five signal icons in bands of ten. Below 60 is one bar, 60 to
     * 69 two, 70 to 79 three, 80 to 89 four, and 90 to 100 five, so a score of 75 shows the
     * three-bar icon. A score above 100 matches no band and leaves the current icon unchanged.
     */
    static void updateCallQuality(InCallActivity activity, int quality)
    {
        if (quality < 60) {
            activity.signalImage.setImageResource(R.drawable.signal_1_icon);
        } else if (quality < 70) {
            activity.signalImage.setImageResource(R.drawable.signal_2_icon);
        } else if (quality < 80) {
            activity.signalImage.setImageResource(R.drawable.signal_3_icon);
        } else if (quality < 90) {
            activity.signalImage.setImageResource(R.drawable.signal_4_icon);
        } else if (quality <= 100) {
            activity.signalImage.setImageResource(R.drawable.signal_5_icon);
        }
    }

    /**
     * Returns the speaker to off. setHandsFree(false) is called only while autoHandsFree is still
     * set, and the flag is then cleared so a later call skips that step. handsFree and the button
     * image are reset in every case.
     */
    static void resetCallUi(InCallActivity activity)
    {
        if (activity.autoHandsFree) {
            activity.setHandsFree(false);
            activity.autoHandsFree = false;
        }
        activity.handsFree = false;
        activity.speakerButton.setBackgroundDrawable(activity.getResources()
                .getDrawable(R.drawable.bt_handfree));
    }

    /**
     * Rebuilds sessionContacts from the shared SessionInfo list, then refreshes the name, number
     * and avatar lines from calleeNumber or from the remote contact of an incoming call.
     */
    static void updateSessionList(InCallActivity activity)
    {
        activity.sessionContacts.clear();
        activity.sessionContacts.addAll(SessionInfo.getInstance().getList());
        // Each shared contact's in-meeting flag is copied from its online flag.
        for (ContactItem item : SessionInfo.getInstance().getList()) {
            item.isInMeeting = item.isOnLine;
        }
        // With exactly two parties, the name and timer lines are hidden, and the calling text and
        // the first contact block are shown and filled from calleeNumber.
        if (activity.sessionContacts.size() != 3 && activity.sessionContacts.size() == 2) {
            activity.nameText.setVisibility(View.GONE);
            activity.timeText.setVisibility(View.GONE);
            activity.callingText.setVisibility(View.VISIBLE);
            activity.info1Layout.setVisibility(View.VISIBLE);
            if (activity.calleeNumber != null) {
                // A stored contact photo, looked up with argument 2, replaces the avatar and hides
                // the initials text. contactImageLoaded records which of the two is shown, and the
                // dial-pad toggles read it.
                Bitmap contactIcon = LocalContactDBHelper.getInstance()
                        .getContactImage(activity.calleeNumber, activity, 2);
                if (contactIcon != null) {
                    activity.contactImageLoaded = true;
                    activity.avatarImage1.setImageBitmap(contactIcon);
                    activity.crmName1.setVisibility(View.GONE);
                } else {
                    activity.contactImageLoaded = false;
                }
                ContactItem contact = getContactByNumber(activity.calleeNumber);
                String name = getDisplayName(contact, activity.calleeNumber);
                String number = getDisplayNumber(contact, activity.calleeNumber);
                activity.contactName1.setText(name);
                activity.numberText1.setText(number);
                // Both number lines get the same text, but only the first is shown here. The
                // second belongs to the dial-pad layout.
                activity.numberText2.setText(number);
                activity.numberText1.setVisibility(View.VISIBLE);
                activity.numberText2.setVisibility(View.GONE);
            }
        }
        // For an incoming call, the name is worked out again from the session's remote contact
        // string.
        if (activity.incomingCall) {
            String remoteNumber = activity.callSession.getRemoteContact();
            String str = AddressUtil.extractUserName((CharSequence) remoteNumber);
            // Everything from the first underscore on is dropped, so a user name of "1001_xyz"
            // becomes "1001".
            if (str.contains("_")) {
                str = AddressUtil.extractUserName((CharSequence) remoteNumber).substring(0,
                        AddressUtil.extractUserName((CharSequence) remoteNumber).indexOf("_"));
            }
            if (!str.equals(remoteNumber)) {
                String displayName = getDisplayName(getContactByNumber(str), str);
                activity.contactName1.setText(displayName);
            } else {
                // Reached when the user name equals the whole remote contact string. Characters 5
                // through 15 (an 11-character slice) are used as the number, and a string shorter
                // than 16 characters is used whole.
                String number = sliceRemoteNumber(remoteNumber);
                String displayName = getDisplayName(getContactByNumber(number), number);
                activity.contactName1.setText(displayName);
            }
            // The number lines show calleeNumber, which onCreate set from the same remote contact
            // for an incoming call.
            activity.numberText1.setText(activity.calleeNumber);
            activity.numberText2.setText(activity.calleeNumber);
            activity.numberText1.setVisibility(View.VISIBLE);
            activity.numberText2.setVisibility(View.GONE);
            // The photo lookup uses the user name str, not the sliced number.
            Bitmap contactIcon = LocalContactDBHelper.getInstance().getContactImage(str, activity, 2);
            if (contactIcon != null) {
                activity.avatarImage1.setImageBitmap(contactIcon);
                activity.crmName1.setVisibility(View.GONE);
                activity.contactImageLoaded = true;
            } else {
                activity.contactImageLoaded = false;
            }
        }
    }

    /**
     * Ends the session as a missed call: endSession(true) writes the call log before the rest of
     * the teardown.
     */
    static void finishCall(InCallActivity activity)
    {
        activity.endSession(true);
    }

    // builds the SIP address of the remote party, replacing a conference name by the channel name
    static void prepareCallState(InCallActivity activity)
    {
        // Without a session nothing is built, and calleeSipAddress keeps its previous value.
        if (activity.callSession != null) {
            String remoteUri = activity.callSession.getRemoteUri();
            String contactNo = AddressUtil.extractUserName((CharSequence) remoteUri);
            Logger.info("InCallActivity", "contactNo:" + contactNo);
            // A user name of exactly "conf" is replaced by the current channel name, in both the
            // name and the URI.
            if (contactNo.equals("conf")) {
                contactNo = SessionInfo.getInstance().getChannelName();
                remoteUri = remoteUri.replace("conf", contactNo);
            }
            // A name such as "1001conf2" is cut to "1001" before the account lookup. When "conf"
            // is absent, or sits at index 0, the whole name is used.
            int indexOf = contactNo.indexOf("conf");
            String account = indexOf > 0 ? contactNo.substring(0, indexOf) : contactNo;
            ContactItem contact = WebContactInfo.getInstance().getContactByAccount(account);
            if (contact != null) {
                String displayName = contact.displayname;
            }
            String uri = AddressUtil.extractSipUri(remoteUri);
            // Splitting on colons finds a trailing port. "sip:1001@host:5060>" gives three parts
            // and is rebuilt as "sip:1001@host>". The closing bracket is kept only when it appears
            // after the first character of the third part.
            String[] parts = uri.split(":");
            if (parts.length == 3) {
                uri = parts[0] + ":" + parts[1];
                if (parts[2].indexOf(">") > 0) {
                    uri = uri + ">";
                }
            }
            // Only the user part that AddressUtil.extractUserName returns is kept. The address is
            // rebuilt as "sip:" plus that part, "@" and the server host from WebUrlManager, and
            // dialCall redials this address.
            activity.calleeSipAddress = uri;
            activity.calleeSipAddress = AddressUtil.extractUserName((CharSequence) activity.calleeSipAddress);
            activity.calleeSipAddress = "sip:" + activity.calleeSipAddress + "@"
                    + WebUrlManager.getInstance().getServerHost();
            NotificationHelper.getInstance(activity);
            NotificationHelper.setLastTarget(activity.calleeSipAddress);
            Logger.info("InCallActivity", activity.calleeSipAddress);
        }
    }

    /**
     * Redials calleeSipAddress on the session's account. It does nothing without the service or an
     * address. It dials only when the session's call state is 6, the state its log message calls
     * disconnected. The state is then set to 1 locally, even if makeCall throws, so repeated calls
     * do not dial again until the state returns to 6.
     */
    public final void dialCall()
    {
        if (sipService == null) {
            Logger.info("InCallActivity", "Service is Null!");
        } else if (!TextUtils.isEmpty(calleeSipAddress)) {
            if (callSession != null && callSession.getCallState() == 6) {
                Logger.info("InCallActivity", "Try to make call:" + calleeSipAddress);
                try {
                    sipService.makeCall(calleeSipAddress, (int) callSession.getAccountId());
                } catch (RemoteException e) {
                    Logger.error("InCallActivity", "Service can't be called to make the call");
                }
                callSession.setCallState(1);
            } else {
                Logger.error("InCallActivity", "can not make call ,the disconnected state not meet!");
            }
        }
    }

    /**
     * The session passed in as "call_info". When it is present, the screen opens in its incoming
     * layout. dialCall, the DTMF sender and saveCallLog all read it.
     */
    SipCallSession callSession = null;
    /**
     * Most control paths here skip their remote call while this is null.
     */
    SipService2 sipService;
    // remote number: caller if incoming, else callee
    String calleeNumber;
    // SIP address used to re-dial the call
    String calleeSipAddress;
    /**
     * Starts true. resetCallUi turns the speaker off once while it is set, then clears it.
     */
    boolean autoHandsFree = true;

    /**
     * The "notify" extra from the starting intent, passed back unchanged in the END_CALL
     * broadcast.
     */
    private String notifyExtra;
    // whether the speaker is on
    boolean handsFree = false;
    /**
     * While set, setHandsFree can only turn the speaker off.
     */
    private boolean handsFreeLocked;
    /**
     * Cleared by onCallFailed and resetCallFlags.
     */
    boolean localHangupPending = false;
    // if hang up button is pressed
    boolean userHangUp = false;
    // if call audio is muted
    private boolean muted = false;
    private PowerManager powerManager;
    // keep the UI from light off
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    // set once a contact has been invited into the call
    boolean inviteSent = false;
    /**
     * Set by onCallFailed.
     */
    boolean callFinishing = false;
    // seconds since the call was connected
    long elapsedSeconds = 0;
    long lastUpdateTime = 0;
    /**
     * Row id passed to CallLogValuesBuilder. It is reset to 0 once a log row has been inserted.
     */
    long callLogId = 0;
    /**
     * Preference store. When keep_awake_incall is set, onStart does not create the proximity wake
     * lock.
     */
    private PreferenceStore settings;
    // plays the key tones of the in-call dial pad
    private DialToneFeedback dtmfPlayer;
    // android sensor
    private SensorManager sensorManager;
    EditText digitsText;
    private LinearLayout callpadLayout;
    private RelativeLayout controlPanel;
    private RelativeLayout keyboardLayout;
    private RelativeLayout hangupFoldLayout;
    private RelativeLayout hintView;
    LinearLayout info1Layout;
    private TextView padText;
    private ImageButton leaveButton;
    private ImageButton hideButton;
    TextView nameText;
    TextView timeText;
    ImageView signalImage;
    RoundImageView avatarImage1;
    TextView contactName1;
    private ImageView addContactsButton;
    private ImageButton deleteButton;
    private ImageButton muteButton;
    ImageButton speakerButton;
    private ImageButton dialpadButton;
    private RelativeLayout hideLayout;
    private CallDialpad dialPad;
    private ImageView knowButton;
    private ImageView hangupButton;
    private RoundImageView avatarImage2;
    private TextView contactName2;
    TextView crmName1;
    private TextView crmName2;
    private ImageView acceptInviteButton;
    private ImageView declineInviteButton;
    private ImageView inviteImage;
    private TextView whoNumberText;
    /**
     * True while the contact chooser is open. During that time onPause drops the proximity sensor
     * and onStop releases the proximity wake lock. onActivityResult clears it.
     */
    private boolean pickingContact = false;
    /**
     * Whether a real contact photo is in the avatars. When it is, the two-letter initials views
     * stay hidden as the dial pad is shown or hidden.
     */
    boolean contactImageLoaded = false;
    /**
     * False when no display name was found, which keeps both number lines hidden through the
     * dial-pad toggles.
     */
    private boolean numberVisible = true;
    private TextView whoInviteText;
    TextView hideView;
    private TextView crmIncomingText;
    /**
     * True when the screen was opened with a call session, which onCreate treats as an incoming
     * call.
     */
    boolean incomingCall = false;
    private TextView crmDetailText;
    /**
     * Parties in the current call. updateSessionList fills it, onActivityResult uses it to avoid
     * inviting a number twice, and endSession empties it.
     */
    ArrayList<ContactItem> sessionContacts;
    TextView callingText;
    TextView numberText1;
    TextView numberText2;
    /**
     * Customer record matched to calleeNumber in onCreate. When it is set, the detail link is
     * shown and opens CustomerInfoDetailsActivity with the record's cid.
     */
    CRMItem crmItem;
    LinearLayout incomingLayout;
    RelativeLayout inCallLayout;
    GestureDetector gestureDetector;
    /**
     * The 45-second answer timeout for an incoming call. endSession cancels it.
     */
    Timer quitTimer;
    /**
     * The end-of-call dialog built by endSession, which FinishActivityTask dismisses.
     */
    Dialog progressDialog;

    /**
     * Builds the call screen from the starting intent, connects to the SIP service and registers
     * for call broadcasts. It wakes and unlocks the screen, then chooses between the incoming
     * offer layout and the in-call layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets the window show over the lock screen, so the call screen can be seen without
        // unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.in_call);
        // Tablets are fixed to landscape.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // begin marks a call screen as open, and onDestroy clears it. Setting exit to false lets
        // endSession run its teardown once for this call.
        SessionInfo.getInstance().begin = true;
        SessionInfo.getInstance().exit = false;
        Logger.info("InCallActivity", "On Create, setBegin true");
        PackageManager pm = getPackageManager();
        // The microphone permission is checked for the app's package name. Without it, a toast is
        // shown and finish is requested.
        boolean havePerm = pm.checkPermission(Manifest.permission.RECORD_AUDIO, "com.obvaren.emicall") == PackageManager.PERMISSION_GRANTED;
        if (!havePerm) {
            Toast.makeText(this, getResources().getString(R.string.no_record_perm),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        // get the call info from bundle
        calleeNumber = getIntent().getStringExtra("callee");
        notifyExtra = getIntent().getStringExtra("notify");
        // Voice test mode shows a fixed title instead of a contact and disables the dial pad.
        voiceTestMode = getIntent().getBooleanExtra("voicetest", false);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        app = (EmiCallApplication) getApplication();
        settings = new PreferenceStore(this);

        // callSession stays null when there is no "call_info" extra, and that decides the layout
        // at the end of this method.
        if (getIntent().getExtras() != null) {
            callSession = (SipCallSession) getIntent().getExtras().get("call_info");
        }

        // Binds the SIP service by action, limited to this package, with BIND_AUTO_CREATE.
        // onDestroy unbinds it.
        bindService(new Intent("com.obvaren.emicall.service.SipService").setPackage(getPackageName()), serviceConnection,
                Context.BIND_AUTO_CREATE);
        // register receiver for call
        IntentFilter receiverFilter = new IntentFilter();
        // The receiver handles call state, registration, transaction info, network, quality,
        // transfer, failure and exit broadcasts. It stays registered until onDestroy.
        receiverFilter.addAction("com.service.CALL_CHANGED");
        receiverFilter.addAction("com.service.REGISTRATION_CHANGED");
        receiverFilter.addAction("com.service.CALL_TSX_INFO");
        receiverFilter.addAction("com.phone.action.INCOMING_CALL");
        receiverFilter.addAction("remove_contact");
        receiverFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        receiverFilter.addAction("monitor_quality");
        receiverFilter.addAction("transfer_failed");
        receiverFilter.addAction("transfer_reset");
        receiverFilter.addAction("com.obvaren.emicall.action.CALL_FAILED");
        receiverFilter.addAction("exit_call");
        registerReceiver(callReceiver, receiverFilter);
        // wake the screen up for the call
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The bright-screen lock turns the screen on when it is acquired and keeps it lit briefly
        // after release. It is held until onDestroy.
        wakeLock = powerManager
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "com.sinicnet.emicall.onIncomingCall");
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // unlock screen if device is in lock mode
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager
                    .newKeyguardLock("com.sinicnet.intercom.inCallKeyguard");
        }
        // This flag tells onDestroy to re-enable the keyguard.
        keyguardDisabled = true;
        keyguardLock.disableKeyguard();
        // get proximity sensor and thus we know whether the device has
        // this feature
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // A null sensor means the device has none. onStart, onResume, onPause, endSession and
        // onDestroy then skip their sensor steps.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        hideView = (TextView) findViewById(R.id.hide_view);
        // The listener is built once here and registered in onResume.
        proximityListener = new ProximitySensorListener2(this);
        inCallLayout = (RelativeLayout) this.findViewById(R.id.in_call);
        incomingLayout = (LinearLayout) this.findViewById(R.id.incoming_call);
        hintView = (RelativeLayout) this.findViewById(R.id.hint_view);
        knowButton = (ImageView) this.findViewById(R.id.im_know);
        knowButton.setOnClickListener(this);
        info1Layout = (LinearLayout) this.findViewById(R.id.info1);
        controlPanel = (RelativeLayout) this.findViewById(R.id.control_panel);
        keyboardLayout = (RelativeLayout) this.findViewById(R.id.keyboard_layout);
        // The key area starts hidden, as does the call pad below; btn_dialpad shows them.
        keyboardLayout.setVisibility(View.GONE);
        hangupFoldLayout = (RelativeLayout) this.findViewById(R.id.hangup_fold_layout);
        sessionContacts = new ArrayList<>();
        leaveButton = (ImageButton) this.findViewById(R.id.btn_leave);
        leaveButton.setOnClickListener(this);
        hangupButton = (ImageButton) this.findViewById(R.id.btn_hangup);
        hangupButton.setOnClickListener(this);
        hideLayout = (RelativeLayout) this.findViewById(R.id.hide_layout);
        hideButton = (ImageButton) this.findViewById(R.id.btn_hide);
        hideButton.setOnClickListener(this);
        callpadLayout = (LinearLayout) this.findViewById(R.id.callpad);
        callpadLayout.setVisibility(View.GONE);
        nameText = (TextView) this.findViewById(R.id.tv_name);
        callingText = (TextView) this.findViewById(R.id.tv_calling);
        crmIncomingText = (TextView) this.findViewById(R.id.tv_crm_incoming);
        timeText = (TextView) this.findViewById(R.id.tv_time);
        signalImage = (ImageView) this.findViewById(R.id.img_signal);
        // The signal icon starts at zero bars until updateCallQuality runs.
        signalImage.setImageResource(R.drawable.signal_0_icon);
        avatarImage1 = (RoundImageView) this.findViewById(R.id.img_contact1);
        contactName1 = (TextView) this.findViewById(R.id.tv_contact1);

        avatarImage2 = (RoundImageView) this.findViewById(R.id.img_contact2);

        contactName2 = (TextView) this.findViewById(R.id.tv_contact2);
        crmName1 = (TextView) this.findViewById(R.id.tv_crm1);
        crmName2 = (TextView) this.findViewById(R.id.tv_crm2);

        muteButton = (ImageButton) this.findViewById(R.id.btn_mute);
        muteButton.setOnClickListener(this);
        crmDetailText = (TextView) this.findViewById(R.id.tv_crmdetail);
        numberText1 = (TextView) this.findViewById(R.id.tv_number);
        numberText2 = (TextView) this.findViewById(R.id.tv_number2);
        // One leading "9" is stripped before the customer lookup, so "913800001111" is looked up
        // as "13800001111".
        if (calleeNumber != null) {
            if (calleeNumber.startsWith("9")) {
                crmItem = WebCustomerInfo.getInstance().getCRMItemByPhone(this,
                        calleeNumber.substring(1));

            } else {
                crmItem = WebCustomerInfo.getInstance().getCRMItemByPhone(this, calleeNumber);

            }
            if (crmItem != null) {
                // The avatar initials are the last two characters of the name, so "abcd" shows
                // "cd". A name of two characters or fewer is used whole.
                if (crmItem.cm_name.length() > 2) {
                    crmName1.setText(crmItem.cm_name.substring(crmItem.cm_name.length() - 2));
                    crmName2.setText(crmItem.cm_name.substring(crmItem.cm_name.length() - 2));
                } else {
                    crmName1.setText(crmItem.cm_name);
                    crmName2.setText(crmItem.cm_name);
                }
                // The default avatar is picked from the customer's mobile number.
                avatarImage1.setImageResource(AvatarUtils.getDefaultAvatar(crmItem.cm_mobile));
                avatarImage2.setImageResource(AvatarUtils.getDefaultAvatar(crmItem.cm_mobile));
                crmDetailText.setVisibility(View.VISIBLE);
                crmDetailText.setOnClickListener(this);
                numberText1.setText(calleeNumber);
                numberText2.setText(calleeNumber);
            } else {
                // Without a customer, the last two digits of the number stand in for initials, so
                // "13800001111" gives "11".
                if (calleeNumber.length() > 2) {
                    crmName1.setText(calleeNumber.substring(calleeNumber.length() - 2));
                    crmName2.setText(calleeNumber.substring(calleeNumber.length() - 2));
                } else {
                    crmName1.setText(calleeNumber);
                    crmName2.setText(calleeNumber);
                }
                avatarImage1.setImageResource(AvatarUtils.getDefaultAvatar(calleeNumber));
                avatarImage2.setImageResource(AvatarUtils.getDefaultAvatar(calleeNumber));
                crmDetailText.setVisibility(View.GONE);
            }
        }

        if (calleeNumber != null) {
            // A comma in the callee string hides the single-contact block.
            if (calleeNumber.contains(",")) {
                info1Layout.setVisibility(View.GONE);
            } else {
                // get the callee name and phone number
                if (!voiceTestMode) {
                    // The same customer lookup runs again to fill the full name and mobile lines.
                    CRMItem crmItem = null;
                    if (calleeNumber.startsWith("9")) {
                        crmItem = WebCustomerInfo.getInstance().getCRMItemByPhone(this,
                                calleeNumber.substring(1));

                    } else {
                        crmItem = WebCustomerInfo.getInstance().getCRMItemByPhone(this,
                                calleeNumber);

                    }
                    if (crmItem != null) {
                        contactName1.setText(crmItem.cm_name);
                        contactName2.setText(crmItem.cm_name);
                        numberText1.setText(crmItem.cm_mobile);
                        numberText2.setText(crmItem.cm_mobile);
                    } else {
                        ContactItem contact = getContactByNumber(calleeNumber);
                        String name = getDisplayName(contact, calleeNumber);
                        String number = getDisplayNumber(contact, calleeNumber);
                        // An empty display name hides both number lines and records that in
                        // numberVisible for the dial-pad toggles.
                        if (TextUtils.isEmpty(name)) {
                            numberVisible = false;
                            numberText1.setVisibility(View.GONE);
                            numberText2.setVisibility(View.GONE);
                        } else {
                            numberVisible = true;
                            numberText1.setVisibility(View.VISIBLE);
                            numberText1.setText(number);
                            numberText2.setVisibility(View.GONE);
                            numberText2.setText(number);
                        }
                        contactName1.setText(name);
                        contactName2.setText(name);
                    }
                } else {
                    contactName1.setText(getString(R.string.voice_test));
                    contactName2.setText(getString(R.string.voice_test));

                }
                // A stored photo, looked up without the leading "9", replaces the default avatars
                // and hides the initials.
                Bitmap contactIcon = null;
                if (calleeNumber.startsWith("9")) {
                    contactIcon = LocalContactDBHelper.getInstance().getContactImage(calleeNumber.substring(1),
                            this, 2);
                } else {
                    contactIcon = LocalContactDBHelper.getInstance().getContactImage(calleeNumber,
                            this, 2);
                }

                if (contactIcon != null) {
                    contactImageLoaded = true;
                    avatarImage1.setImageBitmap(contactIcon);
                    avatarImage2.setImageBitmap(contactIcon);
                    crmName1.setVisibility(View.GONE);
                    crmName2.setVisibility(View.GONE);
                } else {
                    contactImageLoaded = false;
                }

            }

            callingText.setText(getString(R.string.p2p_calling));
        }
        // The signed-in user's own contact. An empty mobile or a permission of 2 clears canCall.
        ContactItem found = WebUrlManager.getInstance().getContact();
        if (found != null) {
            if (found.mobile.equals("") || found.permission == 2) {
                canCall = false;
            }
        }

        speakerButton = (ImageButton) this.findViewById(R.id.btn_speaker);
        // The speaker button starts unclickable, and SpeakerEnableTask makes it clickable.
        speakerButton.setOnClickListener(new SpeakerToggleListener2(this));
        speakerButton.setClickable(false);
        dialpadButton = (ImageButton) this.findViewById(R.id.btn_dialpad);
        dialpadButton.setOnClickListener(this);
        padText = (TextView) this.findViewById(R.id.tv_pad);
        // In voice test mode the dial-pad button and its label are shown disabled and the button
        // does not respond.
        if (voiceTestMode) {
            dialpadButton.setClickable(false);
            dialpadButton.setBackgroundResource(R.drawable.btn_dialpad_disabled);
            padText.setTextColor(getResources().getColor(R.color.bt_disabled));
        }
        dialPad = (CallDialpad) this.findViewById(R.id.dialPad);
        dialPad.setOnDialKeyListener(this);

        addContactsButton = (ImageView) this.findViewById(R.id.add_contatcs);
        addContactsButton.setVisibility(View.GONE);
        digitsText = (EditText) this.findViewById(R.id.digitsText);
        // Touches on the digits field go to NoKeyboardTouchListener.
        digitsText.setOnTouchListener(new NoKeyboardTouchListener(this));
        deleteButton = (ImageButton) this.findViewById(R.id.delete_Button);
        deleteButton.setVisibility(View.GONE);

        // A session in the intent means an incoming call. The offer layout with accept and decline
        // replaces the in-call layout, and a timeout is started.
        if (callSession != null) {
            incomingCall = true;
            Logger.info("InCallActivity", "Init Incoming View!");
            acceptInviteButton = (ImageView) this.findViewById(R.id.accept_invite);
            declineInviteButton = (ImageView) this.findViewById(R.id.decline_invite);

            getIntent().getStringExtra("code");
            inviteImage = (ImageView) this.findViewById(R.id.invite_image);
            whoInviteText = (TextView) this.findViewById(R.id.who_invite);
            whoNumberText = (TextView) this.findViewById(R.id.who_number);
            acceptInviteButton.setOnClickListener(acceptListener);
            declineInviteButton.setOnClickListener(declineListener);
            // The caller's user name is cut at its first underscore. It is then used directly, or
            // replaced by the 11-character slice when it equals the whole remote contact string.
            String remoteNumber = callSession.getRemoteContact();
            String str = AddressUtil.extractUserName((CharSequence) remoteNumber);
            if (str.contains("_")) {
                str = AddressUtil.extractUserName((CharSequence) remoteNumber).substring(0,
                        AddressUtil.extractUserName((CharSequence) remoteNumber).indexOf("_"));
            }
            if (!str.equals(remoteNumber)) {
                // calleeNumber is replaced by the parsed caller number, which the rest of the
                // screen and the END_CALL broadcast use.
                calleeNumber = str;
                CRMItem crmItem = WebCustomerInfo.getInstance().getCRMItemByPhone(InCallActivity.this, str);
                if (crmItem != null) {
                    whoInviteText.setText(crmItem.cm_name);
                    // The number line is filled only when the number differs from the name shown,
                    // so a caller known only by number is not shown twice.
                    if (!crmItem.cm_name.equals(str))
                        whoNumberText.setText(str);
                    contactName2.setText(crmItem.cm_name);
                } else {
                    ContactItem contact = getContactByNumber(str);
                    String displayName = getDisplayName(contact, str);
                    whoInviteText.setText(displayName);
                    if (!displayName.equals(str))
                        whoNumberText.setText(str);
                    contactName2.setText(displayName);
                }
                // The customer hint is visible only when a customer record matched, but its click
                // listener is attached either way.
                if (crmItem != null) {
                    crmIncomingText.setVisibility(View.VISIBLE);
                } else {
                    crmIncomingText.setVisibility(View.GONE);
                }
                crmIncomingText.setText("点击头像查看客户");
                crmIncomingText.setOnClickListener(new CrmCustomerClickListener(InCallActivity.this, crmItem));
            } else {
                // Same 11-character slice (indexes 5 to 15) as in refreshSessionContacts. A
                // remote contact shorter than 16 characters is used whole.
                calleeNumber = sliceRemoteNumber(remoteNumber);
                CRMItem crmItem = WebCustomerInfo.getInstance().getCRMItemByPhone(InCallActivity.this, sliceRemoteNumber(remoteNumber));
                if (crmItem != null) {
                    whoInviteText.setText(crmItem.cm_name);
                    if (!crmItem.cm_name.equals(sliceRemoteNumber(remoteNumber)))
                        whoNumberText.setText(sliceRemoteNumber(remoteNumber));
                    contactName2.setText(crmItem.cm_name);
                } else {
                    String number = sliceRemoteNumber(remoteNumber);
                    ContactItem contact = getContactByNumber(number);
                    String displayName = getDisplayName(contact, number);
                    whoInviteText.setText(displayName);
                    if (!displayName.equals(sliceRemoteNumber(remoteNumber)))
                        whoNumberText.setText(sliceRemoteNumber(remoteNumber));
                    contactName2.setText(displayName);
                }
                if (crmItem != null) {
                    crmIncomingText.setVisibility(View.VISIBLE);
                } else {
                    crmIncomingText.setVisibility(View.GONE);
                }
                crmIncomingText.setText("点击头像查看客户");
                crmIncomingText.setOnClickListener(new CrmCustomerDetailsClickListener(InCallActivity.this, crmItem));
            }
            // The photo lookup uses the unsliced user name. Without a photo, all three avatars
            // show the default round head.
            Bitmap contactIcon = null;
            contactIcon = LocalContactDBHelper.getInstance().getContactImage(str,
                    InCallActivity.this, 2);
            if (contactIcon != null) {
                inviteImage.setImageBitmap(contactIcon);
                avatarImage1.setImageBitmap(contactIcon);
                avatarImage2.setImageBitmap(contactIcon);
            } else {
                inviteImage.setImageResource(R.drawable.default_head_icon_round);
                avatarImage1.setImageResource(R.drawable.default_head_icon_round);
                avatarImage2.setImageResource(R.drawable.default_head_icon_round);
            }
            inCallLayout.setVisibility(View.GONE);
            incomingLayout.setVisibility(View.VISIBLE);
            // set timeout for accept incoming call
            if (quitTimer == null) {
                quitTimer = new Timer("Quit-timer");
                quitTimer.schedule(new QuitTimerTask(), 45 * 1000);
            }
        } else {
            inCallLayout.setVisibility(View.VISIBLE);
            incomingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks a number up in the local contact database after removing one leading "9", and may
     * return null. The number must not be null.
     */
    private static ContactItem getContactByNumber(String number) {
        if (number.startsWith("9")) {
            number = number.substring(1);
        }
        ContactItem contact = LocalContactDBHelper.getInstance().getContactByPhone(number);
        return contact;
    }

    /**
     * Characters 5 through 15 of the remote contact, or the whole string when it is shorter than
     * 16 characters.
     */
    private static String sliceRemoteNumber(String remoteNumber) {
        // For "abcde13800001111xyz" the slice is "13800001111".
        return remoteNumber.length() >= 16 ? remoteNumber.substring(5, 16) : remoteNumber;
    }

    /**
     * Returns the contact's display name. When the contact is null or its name is empty, it
     * returns what LocalContactDBHelper.getNumber gives for the number with one leading "9"
     * removed. A null number is passed to that lookup as null.
     */
    private static String getDisplayName(ContactItem contact, String number) {
        String name = "";
        if (contact != null) {
            name = contact.displayname;
        }
        if (TextUtils.isEmpty(name)) {
            if (number != null) {
                if (number.startsWith("9")) {
                    number = number.substring(1);
                }
            }
            name = LocalContactDBHelper.getInstance().getNumber(number);
        }
        return name;
    }

    /**
     * Picks the number to show for a contact. One leading "9" is removed in every case but one.
     * That case is a contact whose head is not a local ESN head, whose ESN head plus number equals
     * the given number, and which has an ESN display value; UserSession.formatNumber then builds
     * the text. Head "9", number "1001" and input "91001" match it.
     */
    static String getDisplayNumber(ContactItem contact, String number) {
        String resultNumber = number;
        if (contact != null) {
            if (UserSession.getInstance().isLocalEsn(contact.n_esnhead)) {
                // ESNContact(公务网联系人)    - 不显示公务网号码
                if (number != null) {
                    if (number.startsWith("9")) {
                        number = number.substring(1);
                    }
                }
                resultNumber = number;
            } else if ((contact.n_esnhead + contact.number).equals(number) && !TextUtils.isEmpty(contact.esndisplay)) {
                //外部联系人：有公务网显示， 不添加去掉外部标识
                resultNumber = UserSession.getInstance().formatNumber(contact.number, contact.esndisplay, "");
            } else {
                //外部联系人：号码不存在，显示手机号码。
                //本地联系人
                if (number != null) {
                    if (number.startsWith("9")) {
                        number = number.substring(1);
                    }
                }
                resultNumber = number;
            }
        } else {
            if (number != null) {
                if (number.startsWith("9")) {
                    number = number.substring(1);
                }
            }
            resultNumber = number;
        }
        return resultNumber;
    }

    /**
     * Creates the proximity wake lock where the device supports it and acquires it for certain
     * call states. While a missed call is pending, it repoints the missed-call notification at
     * this screen.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        // create the proximity wake lock if the device supports it
        if (proximitySensor != null && powerManager != null && proximityWakeLock == null
                && !settings.getBoolean("keep_awake_incall")) {
            try {
                // The supported flag set and the PROXIMITY_SCREEN_OFF_WAKE_LOCK constant are read
                // by reflection. The lock is created only if that flag is in the set, and any
                // exception leaves proximityWakeLock null.
                Method method = powerManager.getClass().getDeclaredMethod("getSupportedWakeLockFlags");
                int supportedFlags = (Integer) method.invoke(powerManager);
                Field f = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                int field = (Integer) f.get(null);
                if ((supportedFlags & field) != 0x0) {
                    proximityWakeLock = powerManager.newWakeLock(field, "com.namsip.CallProximity");
                    // It is not reference-counted, so a single release undoes any number of
                    // acquires.
                    proximityWakeLock.setReferenceCounted(false);
                }
            } catch (Exception e) {
                // proximity wake lock is not available
            }
        }
        boolean fixUnlockIssue = false;
        if (callSession != null) {
            int state = callSession.getCallState();
            // States 5, 4 and 1, or state 3 on a session that is not incoming, make the proximity
            // lock be acquired here.
            fixUnlockIssue |= (state == 5 ||
                    state == 4 ||
                    state == 1 ||
                    (state == 3 && !callSession.isIncoming()));
        }
        if (fixUnlockIssue) {
            if (proximityWakeLock != null && !proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        }
        // While a missed call is pending, its notification is posted again with id 6. Its content
        // intent has this class name as action, which onNewIntent recognises.
        if (NotificationHelper.hasMissedCall) {
            if (NotificationHelper.missedCallNotification != null) {
                NotificationHelper.missedCallNotification.contentIntent = PendingIntent
                        .getActivity(this, 0, new Intent(this.getClass().getName()),
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationManager nm = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);
            nm.notify(6, NotificationHelper.missedCallNotification);
        }

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // An intent whose action is this class name clears all missed-call and unread-message
        // counters and flags.
        if (intent.getAction() != null) {
            if (intent.getAction().equals(this.getClass().getName())) {
                // from dialer click notification
                NotificationHelper.missedCallCount = 0;
                NotificationHelper.missedMessageCount = 0;
                NotificationHelper.hasMissedCall = false;
                NotificationHelper.hasUnreadMessage = false;
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The proximity lock is released here only while the contact chooser is open. Otherwise it
        // stays held until onDestroy.
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            if (pickingContact) {
                proximityWakeLock.release();
            }
        }
        // The pending missed-call notification is posted again, now pointing at the call log
        // action instead of this screen.
        if (NotificationHelper.hasMissedCall) {
            if (NotificationHelper.missedCallNotification != null) {
                NotificationHelper.missedCallNotification.contentIntent = PendingIntent
                        .getActivity(this, 0, new Intent("com.phone.action.CALLLOG"),
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationManager nm = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);
            nm.notify(6, NotificationHelper.missedCallNotification);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // unregister sensor
        if (proximitySensor != null) {
            if (pickingContact) {
                if (sensorRegistered) {
                    sensorManager.unregisterListener(proximityListener);
                    sensorRegistered = false;
                    Logger.debug("InCallActivity", "Unregister to sensor is done !!!");
                }
            }
        }
    }

    /**
     * Switches the speaker through the service. While handsFreeLocked is set, the requested value
     * is ignored: the speaker is turned off if it was on, and nothing is sent if it was already
     * off.
     */
    public void setHandsFree(boolean boo)
    {
        if (handsFreeLocked) {
            if (!handsFree) {
                return;
            }
            handsFree = false;
        } else {
            handsFree = boo;
        }

        // handsFree is updated even when the service is missing; only the remote call is skipped.
        if (handsFree) {
            if (sipService != null) {
                try {
                    sipService.setSpeakerOn(true);
                } catch (RemoteException e) {

                    e.printStackTrace();
                }
            }

        } else {
            if (sipService != null) {
                try {
                    sipService.setSpeakerOn(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Time the last DTMF tone was sent. Key presses within 30 ms after it are shown but not sent.
     */
    long lastDtmfTime;

    /**
     * Plays the key tone, appends the key to the digits field and sends it as DTMF to the call.
     * The digit is keyCode minus KEYCODE_0, so KEYCODE_5 appends "5", while star and pound append
     * "*" and "#". It relies on dtmfPlayer, which onResume creates.
     */
    @Override
    public void onDialKey(int keyCode, int toneId)
    {
        dtmfPlayer.playTone(toneId);
        int idx = digitsText.getSelectionEnd();
        String str;
        if (keyCode == KeyEvent.KEYCODE_STAR) {
            str = digitsText.getText().toString() + "*";
        } else if (keyCode == KeyEvent.KEYCODE_POUND) {
            str = digitsText.getText().toString() + "#";
        } else {
            str = digitsText.getText().toString() + (keyCode - KeyEvent.KEYCODE_0);
        }
        digitsText.setText(str);
        // The cursor moves one place past where the selection ended before the append.
        digitsText.setSelection(idx + 1, idx + 1);
        long now = System.currentTimeMillis();
        // A press within 30 ms of the last sent tone is not sent, and it does not move
        // lastDtmfTime.
        if (now - lastDtmfTime > 30) {
            if (sipService != null) {
                try {
                    // The raw key code is sent, not the appended character, and callSession must
                    // be non-null here.
                    sipService.sendDtmf(callSession.getCallId(), keyCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
            lastDtmfTime = now;
        }

    }

    /**
     * Removes the last character of the digits field and leaves an empty field as it is. No DTMF
     * is sent.
     */
    public void deleteLastDigit()
    {
        if (digitsText.getText().length() > 0) {
            String s = digitsText.getText().toString();
            digitsText.setText(s.substring(0, s.length() - 1));
        }
    }

    /**
     * Registers the proximity listener once; sensorRegistered prevents a second registration. It
     * also creates the tone player if needed before refreshing it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // register sensor
        if (proximitySensor != null) {
            if (!sensorRegistered) {
                sensorManager.registerListener(proximityListener, proximitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
                sensorRegistered = true;
            }
        }
        if (dtmfPlayer == null) {
            dtmfPlayer = new DialToneFeedback(this);
        }
        dtmfPlayer.refresh();

    }

    /**
     * Undoes what onCreate set up: the receiver, the service binding, wake locks, the sensor, the
     * keyguard and the tone player. It then posts a status notification if another app is in
     * front, and clears view backgrounds.
     */
    @Override
    protected void onDestroy()
    {
        unregisterReceiver(callReceiver);
        unbindService(serviceConnection);
        running = false;
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
        if (proximitySensor != null) {
            sensorManager.unregisterListener(proximityListener);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardDisabled) {
            keyguardLock.reenableKeyguard();
        }
        if (dtmfPlayer != null) {
            dtmfPlayer.release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        super.onDestroy();

        // Only the top task is read. If its top activity belongs to another package and no missed
        // calls or messages are counted, a status notification is shown. It targets the dialer
        // action when there is no parent activity, or the parent's class name when there is one.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> cn = am.getRunningTasks(1);
        boolean paused = false;
        if (!cn.isEmpty()) {
            ComponentName topActivity = cn.get(0).topActivity;
            paused = !topActivity.getPackageName().equals(this.getPackageName());
        }
        if (paused
                && (NotificationHelper.missedCallCount == 0)
                && (NotificationHelper.missedMessageCount == 0)) {
            if (this.getParent() == null) {
                NotificationHelper.getInstance(this).showStatusNotification(
                        "com.phone.action.DIALER");
            } else {
                NotificationHelper.getInstance(this).showStatusNotification(
                        getParent().getClass().getName());
            }
        }
        // Clears the flag set in onCreate, marking that no call screen is open.
        SessionInfo.getInstance().begin = false;
        // Backgrounds are set to null so the views drop their drawables.
        leaveButton.setBackgroundDrawable(null);
        nameText.setBackgroundDrawable(null);
        timeText.setBackgroundDrawable(null);
        muteButton.setBackgroundDrawable(null);
        speakerButton.setBackgroundDrawable(null);
        dialpadButton.setBackgroundDrawable(null);
        signalImage.setBackgroundDrawable(null);
        digitsText.setBackgroundDrawable(null);
        incomingLayout.setBackgroundDrawable(null);
        inCallLayout.setBackgroundDrawable(null);
        keyboardLayout.setBackgroundDrawable(null);
        controlPanel.setBackgroundDrawable(null);
        hideView.setBackgroundDrawable(null);
        // These views are assigned only on the incoming path, together with acceptInviteButton.
        if (acceptInviteButton != null) {// 如果有邀请加入的按钮
            acceptInviteButton.setBackgroundDrawable(null);
            declineInviteButton.setBackgroundDrawable(null);
            whoInviteText.setBackgroundDrawable(null);
            whoNumberText.setBackgroundDrawable(null);
            inviteImage.setBackgroundDrawable(null);
        }
        hideButton.setBackgroundDrawable(null);
        callpadLayout.setBackgroundDrawable(null);
        deleteButton.setBackgroundDrawable(null);
        dialPad.setBackgroundDrawable(null);
        hintView.setBackgroundDrawable(null);
        knowButton.setBackgroundDrawable(null);
        hangupButton.setBackgroundDrawable(null);
        dialPad.release();

    }

    /**
     * Back asks for confirmation first. Yes goes to InCallDisconnectDialogListener, and no just
     * closes the dialog.
     */
    @Override
    public void onBackPressed()
    {
        new AlertDialog.Builder(InCallActivity.this).setMessage(R.string.disconnectPromt)
                .setCancelable(true)
                .setPositiveButton(R.string.callLog_delDialog_yes, new InCallDisconnectDialogListener(this))
                .setNegativeButton(R.string.callLog_delDialog_no, null).show();
    }

    private View.OnLongClickListener longClickListener = new InCallClearLongClickListener(this);
    /**
     * Set in onCreate once the keyguard is disabled. onDestroy re-enables the keyguard only when
     * this is set.
     */
    private boolean keyguardDisabled = false;

    /**
     * Handles both hang-up buttons. Before answer, or after answer while no conference has been
     * joined, it marks a user hang-up and posts finishCallRunnable 800 ms later when there is a
     * session. It then runs endSession without writing a log. After answer with conferenceJoined
     * set, it does nothing.
     */
    final void hangUp()
    {
        if (!answered) {
            userHangUp = true;
            if (callSession != null) {
                handler.postDelayed(finishCallRunnable, 800);
            }
            endSession(false);
        } else {
            if (!conferenceJoined) {
                if (callSession != null) {
                    userHangUp = true;
                    handler.postDelayed(finishCallRunnable, 800);
                }
                endSession(false);
            }
        }

    }

    boolean remoteAnswered = false;
    /**
     * When this is set after answer, hangUp does nothing.
     */
    boolean conferenceJoined = false;
    boolean callLogSaved = false;
    /**
     * Created in onStart only when the device supports the flag, and null otherwise.
     */
    PowerManager.WakeLock proximityWakeLock = null;
    private Sensor proximitySensor = null;
    private SensorEventListener proximityListener = null;
    private BroadcastReceiver callReceiver = new InCallCallStateReceiver(this);

    /**
     * Cleared in onDestroy and by resetCallFlags. It is volatile, so a change here is seen by any
     * thread that reads it.
     */
    volatile boolean running = false;
    /**
     * Set by showCallConnected and read by hangUp.
     */
    boolean answered = false;
    /**
     * Tracks listener registration so that registering and unregistering are not repeated.
     */
    private boolean sensorRegistered = false;
    /**
     * Receives what=0 from DurationTimerTask and refreshCallTimer, and what=1 from the answer
     * timeout.
     */
    Handler uiHandler = new InCallMessageHandler(this);
    /**
     * Cleared by endSession, which stops DurationTimerTask from counting.
     */
    private boolean timerRunning = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt)
    {
        return super.onKeyDown(keyCode, evt);
    }

    /**
     * Touches go to gestureDetector, which must be set before this activity is attached as a touch
     * listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Tears the call screen down once per call; the SessionInfo exit flag, reset in onCreate,
     * makes any later call return at once. missed decides whether the call log is written. It
     * stops the counters, shows the end dialog with the duration, broadcasts END_CALL with the
     * notify and callee extras, and finishes the activity 1.5 seconds later.
     */
    private void endSession(boolean missed)
    {
        if (!SessionInfo.getInstance().exit) {
            SessionInfo.getInstance().exit = true;
            userHangUp = true;
            // Clearing timerRunning freezes elapsedSeconds, so the dialog shows the final
            // duration.
            timerRunning = false;
            sessionContacts.clear();
            if (quitTimer != null) {
                quitTimer.cancel();
            }
            if (missed) {
                saveCallLog();
            }
            callingText.setText(getString(R.string.session_over));
            nameText.setText(getString(R.string.session_over));
            if (proximitySensor != null) {
                if (sensorRegistered) {
                    sensorManager.unregisterListener(proximityListener);
                    sensorRegistered = false;
                    Logger.debug("InCallActivity", "Unregister to sensor is done !!!");
                }
            }
            hideView.setVisibility(View.GONE);
            // The dialog is skipped when the activity is already finishing.
            if (!this.isFinishing()) {
                progressDialog = new ProgressDialog(InCallActivity.this,
                        R.style.MyDialogStyle);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dlgView = inflater.inflate(R.layout.confirm_dialog,
                        null);
                LinearLayout layoutSelect = (LinearLayout) dlgView.findViewById(R.id.select_layout);
                layoutSelect.setVisibility(View.GONE);
                // 设置内容
                TextView txtInfo = (TextView) dlgView.findViewById(R.id.txt_info);
                // The text joins the end-of-session string with the duration, so 65 seconds shows
                // "00:01:05".
                txtInfo.setText((getResources().getString(R.string.session_over)) + formatDuration(elapsedSeconds));
                // 设置窗口属性
                Window dlgWindow = progressDialog.getWindow();
                dlgWindow.setGravity(Gravity.BOTTOM);
                dlgWindow.setWindowAnimations(R.style.mystyle);
                // The custom view is set after show.
                progressDialog.show();
                progressDialog.setContentView(dlgView);
            }
            Intent intent = new Intent("com.obvaren.emicall.phone.END_CALL");
            intent.putExtra("notify", notifyExtra);
            intent.putExtra("callee", calleeNumber);
            sendBroadcast(intent);
            // A new Timer runs FinishActivityTask after 1500 ms.
            Timer finishTimer = new Timer();
            finishTimer.schedule(new FinishActivityTask(), 1500);
        }
    }

    /**
     * Writes the session's call log row, shows a missed-call notification when the row is marked
     * new, and broadcasts the row. Without a session it does nothing.
     */
    final void saveCallLog() {
        // save call log only when there is a call session
        if (callSession != null) {
            // After an invite, the user's own mobile number with a "9" prefix is removed from the
            // SessionInfo copy list.
            if (inviteSent) {
                ContactItem found = WebContactInfo.getInstance().getContactByAccount(EmiCallApplication.getCurrentSipProfile().account);
                if (found != null && found.mobile != null) {
                    SessionInfo.getInstance().removeFromCopyList("9" + found.mobile);
                }
            }
            // save the call history
            ContentValues cv = CallLogValuesBuilder.buildCallLogValues(getApplicationContext(), callSession, callLogId, calleeNumber);

            // When the builder returns null, no row is written and nothing is broadcast.
            if (cv != null) {
                getContentResolver().insert(CallLogContract.CONTENT_URI, cv);
                callLogId = 0;
                // A "new" value of 1 shows the missed-call notification for the remote contact.
                Integer isNew = cv.getAsInteger("new");
                if (isNew != null && isNew == 1) {

                        NotificationHelper.getInstance(this).showMissedCallNotification(callSession.getRemoteContact());
                    }
                // The same values go out in the calllogs_update broadcast under call_log_info.
                Intent intent = new Intent("calllogs_update");
                intent.putExtra("call_log_info", cv);
                sendBroadcast(intent);
            }

        }
    }

    private ServiceConnection serviceConnection = new InCallServiceConnection(this);

    /**
     * Accept and decline listeners for the incoming offer, attached in onCreate.
     */
    private View.OnClickListener acceptListener = new CallSessionClickListener(this);
    private View.OnClickListener declineListener = new InCallRejectClickListener(this);
    /**
     * Handler for the delayed finishCallRunnable posts from hangUp. It is bound to the thread that
     * constructs the activity.
     */
    Handler handler = new Handler();
    Runnable finishCallRunnable = new InCallHangUpRunnable(this);
    private View.OnClickListener hideClickListener = new InCallToggleClickListener(this);
    private View.OnClickListener extraClickListener = new InCallBusyClickListener(this);

    /**
     * Handles the contact chooser's result. The first contact in "sender" must be known to
     * ContactCache; otherwise a toast is shown and nothing else happens. Request code 8 invites
     * that contact unless its number is already in sessionContacts, and sets inviteSent. Any other
     * code, including the 0 used by btn_invite, sends the number as a header of type 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cleared before anything else, so the lifecycle methods stop treating the chooser as
        // open.
        pickingContact = false;
        if ((resultCode == RESULT_OK)) {
            ArrayList<ContactItem> item = (ArrayList<ContactItem>) data
                    .getSerializableExtra("sender");
            if (!hasCachedContact(item.get(0).number)) {
                Toast.makeText(this, getString(R.string.response_808),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (requestCode == 8) {

                try {
                    int payloadPosition = -1;
                    // The number is searched for in sessionContacts, and only a number not found
                    // there is invited.
                    for (ContactItem temp : sessionContacts) {
                        if (temp.number.equals(item.get(0).number)) {
                            payloadPosition = sessionContacts.indexOf(temp);
                            break;
                        }
                    }
                    if (item != null && payloadPosition == -1) {
                        sipService.inviteToCall(callSession.getCallId(),
                                item.get(0).number);
                        inviteSent = true;
                    }

                } catch (RemoteException e) {

                    e.printStackTrace();
                }

            } else {
                if (callSession != null) {
                    if (sipService != null) {
                        try {
                            sipService.setHeader(callSession.getCallId(), item.get(0).number, 1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes the screen's buttons by view id.
     */
    @Override
    public void onClick(View arg0)
    {
        switch (arg0.getId()) {
            case R.id.btn_leave:

                hangUp();
                break;

            case R.id.btn_speak:
                // btn_speak sends a "#" header of type 4, but only while the call state is 5 and
                // the service is present.
                if (callSession != null) {
                    if (callSession.getCallState() == 5) {
                        if (sipService != null) {
                            try {
                                sipService.setHeader(callSession.getCallId(), "#", 4);
                            } catch (RemoteException e) {

                                e.printStackTrace();
                            }

                        }
                    }
                }
                break;

            case R.id.btn_invite:
                // Setting pickingContact makes onPause and onStop release the sensor and the
                // proximity lock while the chooser is open. The current party list goes along as
                // "data".
                pickingContact = true;
                Intent i = new Intent(this, ChooseContactsActivity.class);
                i.putExtra("data", SessionInfo.getInstance().getList());
                i.putExtra("invite_type", "threewayaddcontact");
                startActivityForResult(i, 0);
                break;
            case R.id.im_know:
                hintView.setVisibility(View.GONE);
                break;
            case R.id.btn_mute:
                if (sipService != null) {
                    try {
                        // muted flips only after the service accepts the change, so a
                        // RemoteException leaves both the flag and the button as they were. The
                        // button shows bt_unmute while the call is muted.
                        sipService.setMicrophoneMute(!muted);
                        muted = !muted;
                        if (muted) {
                            muteButton.setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.bt_unmute));
                        } else {
                            muteButton
                                    .setBackgroundDrawable(getResources()
                                            .getDrawable(R.drawable.bt_mute));
                        }
                    } catch (RemoteException e) {

                        e.printStackTrace();
                    }
                }
                break;

            case R.id.btn_dialpad:
                // The dial pad gets its dark background only the first time, while it has none.
                if (dialPad.getBackground() == null) {
                    dialPad.setBackgroundColor(Color.parseColor("#2A333B"));
                }

                // Switches to the dial-pad layout. The control panel and first contact block give
                // way to the key area and the second contact block. Initials show only without a
                // photo, and the number lines switch only when numbers are shown at all.
                keyboardLayout.setVisibility(View.VISIBLE);
                controlPanel.setVisibility(View.GONE);
                callpadLayout.setVisibility(View.VISIBLE);
                hideLayout.setVisibility(View.VISIBLE);
                hangupFoldLayout.setVisibility(View.VISIBLE);
                leaveButton.setVisibility(View.GONE);
                contactName2.setVisibility(View.VISIBLE);
                avatarImage2.setVisibility(View.VISIBLE);
                contactName1.setVisibility(View.GONE);
                avatarImage1.setVisibility(View.GONE);
                crmName1.setVisibility(View.GONE);
                if (!contactImageLoaded)
                    crmName2.setVisibility(View.VISIBLE);
                crmDetailText.setVisibility(View.GONE);
                signalImage.setVisibility(View.GONE);
                if (numberVisible) {
                    numberText1.setVisibility(View.GONE);
                    numberText2.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_hangup:
                hangUp();
                break;

            case R.id.btn_hide:// 隐藏拨号盘

                // Reverses btn_dialpad. The control panel and first contact block return, and the
                // customer link reappears only when a customer matched.
                keyboardLayout.setVisibility(View.GONE);
                controlPanel.setVisibility(View.VISIBLE);
                callpadLayout.setVisibility(View.GONE);
                hideLayout.setVisibility(View.GONE);
                hangupFoldLayout.setVisibility(View.GONE);
                leaveButton.setVisibility(View.VISIBLE);
                contactName2.setVisibility(View.GONE);
                avatarImage2.setVisibility(View.GONE);
                contactName1.setVisibility(View.VISIBLE);
                avatarImage1.setVisibility(View.VISIBLE);
                if (!contactImageLoaded)
                    crmName1.setVisibility(View.VISIBLE);
                crmName2.setVisibility(View.GONE);
                if (crmItem != null) {
                    crmDetailText.setVisibility(View.VISIBLE);
                }
                signalImage.setVisibility(View.VISIBLE);
                if (numberVisible) {
                    numberText1.setVisibility(View.VISIBLE);
                    numberText2.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_crmdetail:
                Intent intent = new Intent(this, CustomerInfoDetailsActivity.class);
                // crmItem is non-null whenever this link is visible, because onCreate and btn_hide
                // show it only when a customer matched.
                intent.putExtra("cid", crmItem.cid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Read from the "voicetest" extra in onCreate.
     */
    boolean voiceTestMode = false;
    // set while the call log of an ended call is being written; GSM call notices wait for it
    boolean logPending = false;
    // seconds the network has been down during the call
    long durationMark = 0;

    /** The call is connected: from now on it counts as answered (see hangUp). */
    static void showCallConnected(InCallActivity activity) {
        activity.answered = true;
    }

    /** Redraws the call duration (the same step as the duration timer's tick). */
    static void refreshCallTimer(InCallActivity activity) {
        activity.uiHandler.sendEmptyMessage(0);
    }

    /** Puts the remote party's display name into the name line. */
    static void fillNameText(InCallActivity activity) {
        // Without a callee number, the name line is left unchanged.
        if (activity.calleeNumber != null) {
            activity.nameText.setText(getDisplayName(getContactByNumber(activity.calleeNumber),
                    activity.calleeNumber));
        }
    }

    /** The service reported the call failed: no redial and no reconnect wait from now on. */
    static void onCallFailed(InCallActivity activity) {
        activity.callFinishing = true;
        activity.localHangupPending = false;
    }

    /** Stops the reconnect wait and the redial on re-registration before the call finishes. */
    static void resetCallFlags(InCallActivity activity) {
        activity.running = false;
        activity.localHangupPending = false;
    }

    /** A transfer (invite) failed: the invited party is no longer counted in the call. */
    static void onTransferCleanup(InCallActivity activity) {
        activity.inviteSent = false;
    }

    /** The network is back: the outage count restarts and a dropped call is dialed again. */
    static void reconnectCall(InCallActivity activity) {
        activity.durationMark = 0;
        // dialCall redials only while the session is in state 6, so a call that is still up is not
        // dialed again.
        activity.dialCall();
    }


    /**
     * Cleared in onCreate when the user's own contact has no mobile number or has permission 2.
     */
    boolean canCall = true;

    /**
     * Dismisses the end dialog if there is one and finishes the activity. It runs on the thread of
     * the Timer that endSession creates.
     */
    private class FinishActivityTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            finish();
        }
    }

    /**
     * Answer timeout: hangs up the offered call through the service, then posts message 1 to
     * uiHandler. It is scheduled only on the incoming path, where callSession is set.
     */
    private class QuitTimerTask extends TimerTask
    {
        @Override
        public final void run() {
            if (sipService != null) {
                try {
                    sipService.hangup(callSession.getCallId(), 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            Message msg = uiHandler.obtainMessage(1);
            uiHandler.sendMessage(msg);

        }
    }

    /**
     * Makes the speaker button clickable; onCreate leaves it unclickable until this runs.
     */
    final class SpeakerEnableTask extends TimerTask
    {
        @Override
        public final void run() {
            speakerButton.setClickable(true);
        }
    }

    /**
     * True when ContactCache knows the number. onActivityResult rejects a pick for which this is
     * false.
     */
    static boolean hasCachedContact(String number) {
        return ContactCache.getInstance().getContactByNumber(number) != null;
    }

    /**
     * Adds one to elapsedSeconds on each run while timerRunning is set, and posts message 0 so
     * uiHandler redraws the time. After endSession, a run changes nothing.
     */
    final class DurationTimerTask extends TimerTask
    {
        @Override
        public final void run() {
            if (timerRunning) {
                elapsedSeconds++;
                Message msg = uiHandler.obtainMessage(0);
                uiHandler.sendMessage(msg);
            }
        }
    }
}
