/*
 * A settings screen for call and app behaviour: each toggle writes its state straight into a
 * PreferenceStore, and the activity binds to SipService so its volume dialog can change speaker
 * and microphone levels live through SipService2. The call-in type is held on the server: a
 * request queued in onCreate fetches it, the chooser dialog hands the choice to
 * UpdateCallInTypeTask, and that task uploads it with sendCallInTypeToServer before saving it
 * locally. The call-out mode is stored only in local preferences under "set_call_mode", which
 * updateCallOutLabel reads back. onResume refreshes both labels, and onBackPressed asks the SIP
 * service to restart when network-related settings changed.
 */
package com.obvaren.emicall.ui.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.account.HttpUploader;
import com.obvaren.emicall.api.AppPrefs;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.api.SipService2;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.service.SipService;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.ui.ClearLogActivity;
import com.obvaren.emicall.ui.EmiSipHome;
import com.obvaren.emicall.ui.adapters.SelectItemAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.AppLog;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Md5Util;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * The activity is its own click, toggle and seek-bar listener, so onClick, onCheckedChanged and
 * onProgressChanged tell their sources apart by view id. Other actions are handled by separate
 * PrefsMain* listener objects created in onCreate, onResume and the dialog builders.
 */
public class PrefsMainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    public static SipProfile sipProfile = null;
    /**
     * Stays null until the service connection supplies it, so the volume code checks it before
     * every remote call.
     */
    SipService2 callController;
    SeekBar speakerSeekBar;
    SeekBar micSeekBar;
    TextView speakerVolumeText;
    TextView micVolumeText;
    AlertDialog callInTypeDialog;
    private ToggleButton autoStartToggle, iconToggle, qosToggle, callbackModeToggle, subGroupToggle, autoAnswerToggle, systemErrorToggle;
    ToggleButton notifyToggle;
    private RelativeLayout callInTypeLayout, autoAnswerLayout;
    private TextView callInTypeText;
    private RelativeLayout callOutTypeLayout;
    private TextView callOutTypeText;
    private ImageView returnButton;
    PreferenceStore prefs;
    /**
     * Holds the QoS value read in onCreate, so that onBackPressed can tell whether the stored
     * value changed while the screen was open.
     */
    private boolean qosEnabled;
    private boolean wifiLockEnabled;
    List<String> pendingList;
    private RelativeLayout clearMenu;
    private RelativeLayout contactSettingMenu;
    private RelativeLayout clearLogMenu;
    AlertDialog clearDialog;
    /**
     * Reset only through resetRetryCount; this file never reads it.
     */
    int retryCount = 0;
    /**
     * Built lazily on the first showCallInTypeDialog call and reused after that; its entries are
     * the label strings that updateCallInTypeLabel writes, in the order the chooser lists them.
     */
    String[] callInTypeNames = null;
    private ContactItem currentContact = null;
    AlertDialog callOutDialog = null;
    private String[] callOutTypeNames = null;

    /**
     * Any mode other than 1 is stored as 0, so the stored value is always 0 or 1.
     * updateCallOutLabel relies on that when it picks one of its two labels.
     */
    static void saveCallMode(PrefsMainActivity activity, int mode) {
        if (mode == 1) {
            activity.prefs.put("set_call_mode", 1);
        } else {
            activity.prefs.put("set_call_mode", 0);
        }
    }

    /**
     * Builds the volume dialog fresh on each call. Both bars get a maximum of levelRange *
     * levelStep * 2 = 15 * 5 * 2 = 150, so a level of 1.0 sits at the midpoint, 75. Bluetooth and
     * wired routes keep separate stored levels, picked by the current media state.
     */
    static void showVolumeDialog(PrefsMainActivity activity) {
        View volumeView = LayoutInflater.from(activity).inflate(R.layout.in_call_volume, null);
        activity.speakerSeekBar = (SeekBar) volumeView.findViewById(R.id.speaker_level);
        activity.micSeekBar = (SeekBar) volumeView.findViewById(R.id.micro_level);
        activity.speakerVolumeText = (TextView) volumeView.findViewById(R.id.speaker_volume);
        activity.micVolumeText = (TextView) volumeView.findViewById(R.id.micro_volume);
        activity.speakerSeekBar.setMax((int) (activity.levelRange * activity.levelStep * 2.0));
        activity.micSeekBar.setMax((int) (activity.levelRange * activity.levelStep * 2.0));
        // Without a bound controller the bars keep their default progress and the labels keep
        // their layout text, but the listeners are still attached. onProgressChanged then returns
        // early while the controller is null.
        if (activity.callController != null) {
            try {
                boolean isBt = activity.callController.getMediaState().isBluetooth;
                Float speakerLevel = AppPrefs.getPreferenceFloatValue(activity, isBt ? "snd_bt_speaker_level" : "snd_speaker_level");
                activity.speakerSeekBar.setProgress(activity.toProgress(speakerLevel.floatValue()));
                activity.speakerVolumeText.setText(String.format("%4.2fdb", speakerLevel));
                Float micLevel = AppPrefs.getPreferenceFloatValue(activity, isBt ? "snd_bt_mic_level" : "snd_mic_level");
                activity.micSeekBar.setProgress(activity.toProgress(micLevel.floatValue()));
                activity.micVolumeText.setText(String.format("%4.2fdb", micLevel));
            } catch (RemoteException e) {
                AppLog.errorWithThrowable("Prefsmain", "Impossible to get mic/speaker level", e);
            }
        }
        activity.speakerSeekBar.setOnSeekBarChangeListener(activity);
        activity.micSeekBar.setOnSeekBarChangeListener(activity);
        // setContentView runs after show() so the custom view replaces the content AlertDialog
        // installs when it is first shown.
        Dialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.setContentView(volumeView);
    }

    /**
     * Same bottom-docked confirm dialog as the clear-records branch of onClick, but with the
     * database prompt. Confirm goes to PrefsMainLogoutListener and cancel to
     * PrefsMainDismissListener, and both receive the activity so they can reach clearDialog.
     */
    static void showClearDataDialog(PrefsMainActivity activity) {
        activity.clearDialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
        View clearView = LayoutInflater.from(activity).inflate(R.layout.confirm_dialog, null);
        TextView confirm = (TextView) clearView.findViewById(R.id.txt_confirm);
        TextView cancel = (TextView) clearView.findViewById(R.id.txt_cancel);
        ((TextView) clearView.findViewById(R.id.txt_info)).setText(R.string.clearDBPrompt);
        cancel.setOnClickListener(new PrefsMainDismissListener(activity));
        confirm.setOnClickListener(new PrefsMainLogoutListener(activity));
        Window clearWindow = activity.clearDialog.getWindow();
        clearWindow.setGravity(Gravity.BOTTOM);
        clearWindow.setWindowAnimations(R.style.mystyle);
        activity.clearDialog.show();
        activity.clearDialog.setContentView(clearView);
    }

    /**
     * Package-level entry point that lets the helper listener classes reset the counter; it always
     * returns 0.
     */
    static int resetRetryCount(PrefsMainActivity activity) {
        activity.retryCount = 0;
        return 0;
    }

    /**
     * Tears down app-wide work in this order: file transfers, sync refresh, the voice player, the
     * agent, the map manager (cleared so it is not reused) and notifications. It then broadcasts
     * the exit and outgoing-unregister intents, and only after that runs PrefsMainSyncTask on a
     * new Timer thread 500 ms later.
     */
    static void disconnectAndExit(PrefsMainActivity activity) {
        AppLog.debug("Prefsmain", "True disconnection...");
        FileTransferHelper.getInstance().stopAllTransfer(true);
        SyncServiceHelper.getInstance(activity.getApplicationContext()).stopRefreshService();
        VoicePlayer.getInstance(activity);
        VoicePlayer.release2();
        EmiCallAgent.getInstance().stop();
        if (activity.app.mapManager != null) {
            activity.app.mapManager.destroy();
            activity.app.mapManager = null;
        }
        NotificationHelper.getInstance(activity).cancelAllNotifications();
        activity.sendBroadcast(new Intent("exit_application"));
        Intent unregisterIntent = new Intent("com.service.ACTION_OUTGOING_UNREGISTER");
        // The extra names EmiSipHome as the component whose outgoing-call registration is being
        // withdrawn.
        unregisterIntent.putExtra("outgoing_activity", new ComponentName(activity, EmiSipHome.class));
        activity.sendBroadcast(unregisterIntent);
        new Timer().schedule(new PrefsMainSyncTask(activity), 500L);
    }

    /**
     * Lets helper listeners turn off retries; it always returns false, so a caller can use it as a
     * value.
     */
    static boolean disableRetry(PrefsMainActivity activity) {
        activity.mayRetry = false;
        return false;
    }

    /**
     * Orders Strings in descending order by swapping the operands of compareTo. For example "b"
     * sorts before "a". Elements that are not Strings throw ClassCastException.
     */
    final class ReverseStringComparator implements Comparator {
        private ReverseStringComparator() {
        }

        /**
         * Package-visible constructor that only delegates to the private one; the byte argument is
         * ignored.
         */
        ReverseStringComparator(final byte b) {
            this();
        }

        @Override
        public final int compare(final Object o, final Object o2) {
            return ((String) o2).compareTo((String) o);
        }
    }

    /**
     * Runs the server update off the UI thread, then applies the result on the UI thread. The
     * single Integer parameter is the requested call-in type. It keeps the previous type so that
     * any failure can put the shared contact object back unchanged.
     */
    public final class UpdateCallInTypeTask extends AsyncTask {
        private ContactItem contact;
        private byte previousCallInType;
        private LoadingDialog progressDialog;

        @Override
        protected final Object doInBackground(Object[] params) {
            final Integer[] arrayOfInt = (Integer[]) params;
            int newCallInType = arrayOfInt[0].intValue();
            // The contact is dereferenced right away, so this assumes WebUrlManager holds a
            // contact. onCreate queues its lookup request only under the same condition.
            this.contact = WebUrlManager.getInstance().getContact();
            this.previousCallInType = this.contact.callintype;
            // Type 2 is sent as 3 when the contact is already at type 3 or 4. Example: previous 4
            // and chosen 2 gives 3; previous 1 and chosen 2 stays 2. Both 2 and 3 later show the
            // same label.
            if (this.previousCallInType > 2 && newCallInType == 2) {
                newCallInType = 3;
            }
            if (this.previousCallInType != newCallInType) {
                // The contact is changed before the upload, because sendCallInTypeToServer
                // serialises its callintype field. onPostExecute reverts it if the upload fails.
                this.contact.callintype = (byte) newCallInType;
                return PrefsMainActivity.sendCallInTypeToServer(this.contact);
            }
            // An unchanged type makes no request and returns -1, which onPostExecute handles
            // through its network-error branch.
            return Integer.valueOf(-1);
        }

        @Override
        protected final void onPostExecute(final Object o) {
            final Integer value = (Integer) o;
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            // -1 comes either from an unchanged type or from any exception inside
            // sendCallInTypeToServer. Any other non-zero value is a status the server returned.
            // Both cases restore the previous type and disable retries.
            if (value.intValue() == -1) {
                PrefsMainActivity.this.mayRetry = false;
                this.contact.callintype = this.previousCallInType;
                Toast.makeText(PrefsMainActivity.this, R.string.callintype_network_error, Toast.LENGTH_SHORT).show();
            } else if (value.intValue() != 0) {
                PrefsMainActivity.this.mayRetry = false;
                this.contact.callintype = this.previousCallInType;
                Toast.makeText(PrefsMainActivity.this, R.string.callintype_save_error, Toast.LENGTH_SHORT).show();
            } else {
                // On status 0 the cached entry for the number is evicted before the database write
                // and the WebUrlManager refresh, so later lookups read the new type.
                if (this.contact != null && !TextUtils.isEmpty(this.contact.number)) {
                    ContactCache.getInstance().evictContact(this.contact.number);
                }
                DBHelper.getInstance();
                DBHelper.updateContact(this.contact);
                WebUrlManager.getInstance().refreshContact();
                updateCallInTypeLabel(this.contact);
                // The auto-answer row applies only to type 4, and the toggle mirrors the
                // application-wide flag. Setting it fires onCheckedChanged, which writes the same
                // value back to preferences.
                if (this.contact.callintype == 4) {
                    autoAnswerLayout.setVisibility(View.VISIBLE);
                    if (EmiCallApplication.isAutoAnswer()) {
                        autoAnswerToggle.setChecked(true);
                    } else {
                        autoAnswerToggle.setChecked(false);
                    }
                } else {
                    autoAnswerLayout.setVisibility(View.GONE);
                }
                // Build.VERSION.SDK is a string. If it fails to parse, the level stays 0 and the
                // visibility chosen above stands; levels above 20 always hide the row.
                int sdkVer = 0;
                try {
                    sdkVer = Integer.valueOf(Build.VERSION.SDK);
                } catch (final NumberFormatException ignore) {
                }
                if (sdkVer > 20) {
                    autoAnswerLayout.setVisibility(View.GONE);
                }
                switch (this.contact.callintype) {
                    case 1:
                        Toast.makeText(PrefsMainActivity.this, R.string.call_in_type_1_desc, Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        Toast.makeText(PrefsMainActivity.this, R.string.call_in_type_4_desc, Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                    case 3:
                        Toast.makeText(PrefsMainActivity.this, R.string.call_in_type_2_desc, Toast.LENGTH_LONG).show();
                        break;
                }
                // Asks other parts of the app to reload the web contact after the local copy is
                // saved.
                sendBroadcast(new Intent("load_webcontact"));
            }
            super.onPostExecute(o);
        }

        @Override
        protected final void onPreExecute() {
            // The progress dialog is skipped if the activity is finishing. onPostExecute checks it
            // for null before dismissing for that reason.
            if (!PrefsMainActivity.this.isFinishing()) {
                this.progressDialog = new LoadingDialog(PrefsMainActivity.this, getString(R.string.setting_wait));
                this.progressDialog.setCancelable(true);
                this.progressDialog.show();
            }
            super.onPreExecute();
        }
    }

    /**
     * Builds the screen, binds SipService and wires the listeners. Each toggle is set from
     * preferences before its listener is attached, so loading the saved state writes nothing back.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Intent localIntent = new Intent(this, SipService.class);
        setContentView(R.layout.layout_set_activity);
        // 0 is SCREEN_ORIENTATION_LANDSCAPE, so tablets are held in landscape.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(0);
        }
        // Bound through the application context; onDestroy must unbind through the same context
        // with the same connection object.
        getApplicationContext().bindService(localIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        returnButton = (ImageView) findViewById(R.id.btnReturn);
        returnButton.setOnClickListener(this);
        autoStartToggle = (ToggleButton) findViewById(R.id.auto_start_app);
        iconToggle = (ToggleButton) findViewById(R.id.enable_icon);
        qosToggle = (ToggleButton) findViewById(R.id.enable_qos);
        callbackModeToggle = (ToggleButton) findViewById(R.id.using_callback_mode);
        subGroupToggle = (ToggleButton) findViewById(R.id.add_sub_group);
        autoAnswerToggle = (ToggleButton) findViewById(R.id.set_auto_answer);
        systemErrorToggle = (ToggleButton) findViewById(R.id.tb_system_error);
        callInTypeLayout = (RelativeLayout) findViewById(R.id.set_call_in_type);
        callInTypeText = (TextView) findViewById(R.id.current_call_in_type);
        autoAnswerLayout = (RelativeLayout) findViewById(R.id.rl_auto_answer);
        callOutTypeLayout = (RelativeLayout) findViewById(R.id.set_call_out_type);
        callOutTypeText = (TextView) callOutTypeLayout.findViewById(R.id.current_call_out_type);
        callOutTypeLayout.setOnClickListener(this);
        prefs = new PreferenceStore(this);
        autoStartToggle.setChecked(prefs.getBoolean("auto_launch", false));
        autoStartToggle.setOnCheckedChangeListener(this);
        systemErrorToggle.setChecked(prefs.getBoolean("system_error", false));
        systemErrorToggle.setOnCheckedChangeListener(this);
        qosEnabled = prefs.getBoolean("enable_qos", false);
        qosToggle.setChecked(qosEnabled);
        qosToggle.setOnCheckedChangeListener(this);
        iconToggle.setChecked(prefs.getBoolean("icon_in_status_bar", false));
        iconToggle.setOnCheckedChangeListener(this);
        notifyToggle = (ToggleButton) findViewById(R.id.set_notify);
        notifyToggle.setChecked(prefs.getFlag("set_notify"));
        notifyToggle.setOnCheckedChangeListener(new PrefsMainNotifyListener(this));
        subGroupToggle.setChecked(prefs.getBoolean("including_sub_group", false));
        subGroupToggle.setOnCheckedChangeListener(this);
        // The auto-answer toggle gets no initial state here; onResume sets it when the contact's
        // type is 4.
        autoAnswerToggle.setOnCheckedChangeListener(this);
        findViewById(R.id.audio_setting).setOnClickListener(new PrefsMainTopActionListener(this));
        findViewById(R.id.account_set_clear_data_relativelayout).setOnClickListener(new PrefsMainBottomActionListener(this));
        ((TextView) findViewById(R.id.titleText)).setOnClickListener(new PrefsMainHiddenLogListener(this));
        clearMenu = (RelativeLayout) findViewById(R.id.clear_menu);
        clearMenu.setOnClickListener(this);
        contactSettingMenu = (RelativeLayout) findViewById(R.id.contact_setting);
        contactSettingMenu.setOnClickListener(this);
        clearLogMenu = (RelativeLayout) findViewById(R.id.clear_log);
        clearLogMenu.setOnClickListener(this);
        String availableCallintypeUrl = WebUrlManager.getInstance().getAvailableCallintypeUrl();
        // The request is tagged "Prefsmain" so onDestroy can cancel it if it is still pending.
        if (WebUrlManager.getInstance().getContact() != null) {
            app.addToQueue(new LoginRequest(this, availableCallintypeUrl, new PrefsMainCallTypeResponseListener(this), new VolleyErrorListener(this)), "Prefsmain");
        }
    }

    /**
     * Types 2 and 3 share one label. Any other value, including 0, leaves the current text as it
     * is.
     */
    private void updateCallInTypeLabel(ContactItem contact) {
        switch (contact.callintype) {
            case 1:
                callInTypeText.setText(R.string.call_in_type_1);
                break;
            case 2:
            case 3:
                callInTypeText.setText(R.string.call_in_type_2);
                break;
            case 4:
                callInTypeText.setText(R.string.call_in_type_4);
                break;
        }
    }

    /**
     * levelStep is progress units per level step and levelRange is the half-span, in steps, around
     * level 1.0. toProgress and onProgressChanged are exact inverses only while both use these two
     * fields.
     */
    double levelStep = 5.0D;
    double levelRange = 15.0D;

    // Maps a level centred on 1.0 onto the seek bar scale
    private int toProgress(float paramFloat) {
        AppLog.debug("Prefsmain", "Value is " + paramFloat);
        // Example: 1.0 gives ((0) * 15 + 15) * 5 = 75, 0.0 gives 0 and 2.0 gives 150, matching the
        // bar maximum. The cast truncates, so 1.013 gives 75.975, which becomes 75.
        return (int) (((paramFloat - 1.0) * levelRange + levelRange) * levelStep);
    }

    private ServiceConnection serviceConnection = new PrefsMainServiceConnection(this);

    /**
     * The contact is re-read only while a SIP profile is current; otherwise the last value is
     * kept, and it starts out null. The call-in row appears only for a contact with a non-zero
     * type, and ServerUtils.isSzdjProvince hides it regardless.
     */
    protected void onResume() {
        super.onResume();
        if (EmiCallApplication.getCurrentSipProfile() != null) {
            this.currentContact = WebUrlManager.getInstance().getContact();
        }
        if ((this.currentContact != null) && (this.currentContact.callintype != 0)) {
            this.callInTypeLayout.setVisibility(View.VISIBLE);
            updateCallInTypeLabel(this.currentContact);
            if (this.currentContact.callintype == 4) {
                autoAnswerLayout.setVisibility(View.VISIBLE);
                if (EmiCallApplication.isAutoAnswer()) {
                    autoAnswerToggle.setChecked(true);
                } else {
                    autoAnswerToggle.setChecked(false);
                }
            } else {
                autoAnswerLayout.setVisibility(View.GONE);
            }
            int i = 0;
            try {
                i = Integer.valueOf(Build.VERSION.SDK).intValue();
            } catch (final NumberFormatException ignore) {
            }
            if (i > 20) {
                autoAnswerLayout.setVisibility(View.GONE);
            }
            // A new click listener is set on every resume, replacing the previous one.
            callInTypeLayout.setOnClickListener(new PrefsMainActionListener(this));
        } else {
            this.callInTypeLayout.setVisibility(View.GONE);
        }
        if (ServerUtils.isSzdjProvince(this)) {
            callInTypeLayout.setVisibility(View.GONE);
        }
        // Called on every resume so the call-out label follows any change to "set_call_mode" or
        // "disable_choose_call_way".
        updateCallOutLabel();
    }

    /**
     * Unbinds first, then clears view backgrounds and cancels queued requests tagged "Prefsmain",
     * which stops a late response from reaching the destroyed screen.
     */
    public void onDestroy() {
        getApplicationContext().unbindService(this.serviceConnection);
        super.onDestroy();
        returnButton.setBackgroundResource(0);
        autoStartToggle.setBackgroundResource(0);
        iconToggle.setBackgroundResource(0);
        qosToggle.setBackgroundResource(0);
        callbackModeToggle.setBackgroundResource(0);
        subGroupToggle.setBackgroundResource(0);
        autoAnswerToggle.setBackgroundResource(0);
        systemErrorToggle.setBackgroundResource(0);
        callInTypeLayout.setBackgroundResource(0);
        autoAnswerLayout.setBackgroundResource(0);
        this.app.cancelRequests("Prefsmain");
    }

    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        // Compares the flags remembered by this activity with the stored ones. A difference in
        // either asks the SIP service to restart so the new network settings take effect.
        boolean wifiLockCurrentState = prefs.getBoolean("lock_wifi_perfs", false);
        boolean qosCurrentState = prefs.getBoolean("enable_qos", false);
        if ((wifiLockEnabled != wifiLockCurrentState) || (qosEnabled != qosCurrentState)) {
            sendBroadcast(new Intent("com.service.ACTION_SIP_REQUEST_RESTART"));
        }
        super.onBackPressed();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Every branch writes the toggle's state to preferences, except callback mode, which only
     * logs. The setChecked call in each branch passes the value the button already has.
     */
    public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
        if (paramCompoundButton.getId() == R.id.auto_start_app) {
            autoStartToggle.setChecked(Boolean.valueOf(paramBoolean));
            if (Boolean.valueOf(paramBoolean).booleanValue() == true) {
                prefs.put("auto_launch", true);
            } else {
                prefs.put("auto_launch", false);
            }
        }
        if (paramCompoundButton.getId() == R.id.enable_icon) {
            iconToggle.setChecked(Boolean.valueOf(paramBoolean));
            if (Boolean.valueOf(paramBoolean).booleanValue() == true) {
                prefs.put("icon_in_status_bar", true);
            } else {
                prefs.put("icon_in_status_bar", false);
            }
        }
        if (paramCompoundButton.getId() == R.id.enable_qos) {
            qosToggle.setChecked(Boolean.valueOf(paramBoolean));
            if (Boolean.valueOf(paramBoolean).booleanValue() == true) {
                prefs.put("enable_qos", true);
            } else {
                prefs.put("enable_qos", false);
            }
        }
        if (paramCompoundButton.getId() == R.id.using_callback_mode) {
            callbackModeToggle.setChecked(Boolean.valueOf(paramBoolean));
            AppLog.info("Prefsmain", "using callback mode");
        }
        if (paramCompoundButton.getId() == R.id.add_sub_group) {
            subGroupToggle.setChecked(Boolean.valueOf(paramBoolean));
            if (Boolean.valueOf(paramBoolean).booleanValue() == true) {
                prefs.put("including_sub_group", true);
            } else {
                prefs.put("including_sub_group", false);
            }
        }
        // Auto-answer is kept in two places: the application-wide flag used at runtime and the
        // stored preference.
        if (paramCompoundButton.getId() == R.id.set_auto_answer) {
            autoAnswerToggle.setChecked(Boolean.valueOf(paramBoolean));
            if (Boolean.valueOf(paramBoolean).booleanValue() == true) {
                EmiCallApplication.setAutoAnswer(true);
                prefs.put("auto_answer", true);
            } else {
                EmiCallApplication.setAutoAnswer(false);
                prefs.put("auto_answer", false);
            }
        }
        // Turning on error reporting stores log level "4" and turns on file logging. Turning it
        // off stores "1". In both cases AppLog reads the level back through prefs.getLogLevel().
        if (paramCompoundButton.getId() == R.id.tb_system_error) {
            systemErrorToggle.setChecked(paramBoolean);
            if (paramBoolean) {
                prefs.put("system_error", true);
                prefs.put("log_level", "4");
                AppLog.setLevel(prefs.getLogLevel());
                AppLog.setFileLogging(true);
            } else {
                prefs.put("system_error", false);
                prefs.put("log_level", "1");
                AppLog.setLevel(prefs.getLogLevel());
            }
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns the server's "status" field, with 0 meaning success to onPostExecute. Any exception,
     * including a null upload result or a response that is not JSON, leaves the default -1. It
     * blocks on the network, so it must not run on the UI thread.
     */
    public static int sendCallInTypeToServer(ContactItem contact) {
        int status = -1;
        try {
            HashMap params = new HashMap();
            // The "pwd" parameter is the MD5 hex digest of the SIP URI bytes, not a stored
            // password.
            String sipUserPassword = Md5Util.md5Hex(WebUrlManager.getInstance().getSipUri().getBytes());
            params.put("un", WebUrlManager.getInstance().getUserName());
            params.put("pwd", sipUserPassword);
            params.put("eid", WebUrlManager.getInstance().getEnterpriseId());
            List includes = new ArrayList();
            includes.add("callintype");
            // Only the "callintype" field of the contact goes into the uploaded JSON.
            String ct_str = JsonOperations.buildContactJson(contact, includes);

            // The uploaded part is named after the current epoch milliseconds plus ".txt".
            StringBuffer result = HttpUploader.upload(WebUrlManager.getInstance().getUpdateInfoUrl(), ct_str.getBytes(), params, new Date().getTime() + ".txt");
            AppLog.info("Prefsmain", "Return:" + result);
            JSONObject jsonObj = new JSONObject(result.toString());
            status = jsonObj.getInt("status");
            AppLog.info("Prefsmain", "Status:" + status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AppLog.debug("Prefsmain", "Progress has changed");
        SipService2 service = this.callController;
        try {
            if (service == null) {
                return;
            }
            AppLog.debug("Prefsmain", "Progress is " + progress);
            // Inverse of toProgress: (progress / 5 - 15) / 15 + 1. Example: 75 gives 1.0, 0 gives
            // 0.0 and 150 gives 2.0. The division is done in double because levelStep is double.
            float newVol = (float) ((progress / this.levelStep - this.levelRange) / this.levelRange + 1.0D);
            boolean isBt = callController.getMediaState().isBluetooth;
            int id = seekBar.getId();
            // Speaker changes go to setVolume and microphone changes to setGain, both on port 0.
            // Each is stored under the Bluetooth or wired key matching the current route.
            if (id == R.id.speaker_level) {
                callController.setVolume(0, newVol);
                AppPrefs.setPreferenceFloatValue(this, isBt ? "snd_bt_speaker_level" : "snd_speaker_level", Float.valueOf(newVol));
                speakerVolumeText.setText(String.format("%4.2fdb", newVol));
            } else if (id == R.id.micro_level) {
                callController.setGain(0, newVol);
                AppPrefs.setPreferenceFloatValue(this, isBt ? "snd_bt_mic_level" : "snd_mic_level", Float.valueOf(newVol));
                micVolumeText.setText(String.format("%4.2fdb", newVol));
            }
        } catch (RemoteException e) {
            AppLog.errorWithThrowable("Prefsmain", "Impossible to set mic/speaker level", e);
        }
    }

    /**
     * Cleared by disableRetry and by failed call-in updates; this file never reads it.
     */
    private boolean mayRetry = true;

    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    public void onStopTrackingTouch(SeekBar paramSeekBar) {
    }

    /**
     * The same method serves the screen rows and the cancel text of the call-in chooser, which is
     * why R.id.txt_cancel is handled here.
     */
    @Override
    public void onClick(View paramView) {
        int i = paramView.getId();
        if (i == R.id.btnReturn) {
            finish();
        } else if (i == R.id.txt_cancel) {
            if (this.callInTypeDialog != null) {
                this.callInTypeDialog.cancel();
            }
        } else if (i == R.id.clear_log) {
            Intent localIntent = new Intent(this, ClearLogActivity.class);
            startActivity(localIntent);
        } else if (i == R.id.contact_setting) {
            startActivity(new Intent(this, PrefsContactsActivity.class));
        } else if (i == R.id.set_call_out_type) {
            showCallOutTypeDialog();
        } else if (i == R.id.clear_menu) {
            // Same bottom-docked confirm dialog as showClearDataDialog, but it asks about records.
            // Confirm goes to PrefsMainClearMessagesListener, and clearDialog is shared so the
            // dismiss listener can close whichever dialog is open.
            this.clearDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
            final View clearView = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
            final TextView confirm = (TextView) clearView.findViewById(R.id.txt_confirm);
            final TextView cancel = (TextView) clearView.findViewById(R.id.txt_cancel);
            ((TextView) clearView.findViewById(R.id.txt_info)).setText(R.string.clearRecordPrompt);
            cancel.setOnClickListener(new PrefsMainDismissListener(this));
            confirm.setOnClickListener(new PrefsMainClearMessagesListener(this));
            final Window clearWindow = this.clearDialog.getWindow();
            clearWindow.setGravity(Gravity.BOTTOM);
            clearWindow.setWindowAnimations(R.style.mystyle);
            this.clearDialog.show();
            this.clearDialog.setContentView(clearView);
        }
    }

    final void updateCallOutLabel() {
        // Guarded because both fields are set only in onCreate.
        if ((callOutTypeText != null) && (prefs != null)) {
            if (prefs.getInt("set_call_mode", 0) == 1) {
                callOutTypeText.setText(getResources().getString(R.string.call_out_type_1));
            } else {
                callOutTypeText.setText(getResources().getString(R.string.call_out_type_0));
            }
            // Any non-zero "disable_choose_call_way" hides the call-out row entirely.
            if (prefs.getInt("disable_choose_call_way", 0) == 0) {
                callOutTypeLayout.setVisibility(View.VISIBLE);
            } else {
                callOutTypeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The preselected position comes from matching the current label text against the option
     * names. It is -1 if nothing matches, for example when the label still holds its layout text.
     * Cancel is handled by PrefsMainCancelListener, not onClick.
     */
    private void showCallOutTypeDialog() {
        if (callOutTypeNames == null) {
            callOutTypeNames = new String[]{
                    getResources().getString(R.string.call_out_type_0), getResources().getString(R.string.call_out_type_1)
            };
        }
        int position = -1;
        for (int i = 0; i < callOutTypeNames.length; i++) {
            if (callOutTypeNames[i].equals(callOutTypeText.getText().toString().trim())) {
                position = i;
                break;
            }
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.room_dialog, null);

        callOutDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
        ListView roomListView = (ListView) dialogView.findViewById(R.id.room_listview);

        TextView cancelText = (TextView) dialogView.findViewById(R.id.txt_cancel);

        cancelText.setOnClickListener(new PrefsMainCancelListener(this));
        roomListView.setAdapter(new SelectItemAdapter(PrefsMainActivity.this, callOutTypeNames, callOutTypeText.getText().toString()));
        roomListView.setOnItemClickListener(new PrefsMainPositionClickListener(this, position));

        callOutDialog.show();
        // Stretches the dialog to the full display width and docks it at the bottom, and only then
        // sets the content view.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = callOutDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        callOutDialog.getWindow().setAttributes(lp);
        Window window = callOutDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        callOutDialog.setContentView(dialogView);
    }

    /**
     * The option list is the three call-in labels in the order 1, 2/3, 4. The index of the current
     * label is passed to PrefsMainCallTypeClickListener, with -1 when the label matches none of
     * them. Cancel goes through onClick, which cancels callInTypeDialog.
     */
    public final void showCallInTypeDialog() {
        if (callInTypeNames == null) {
            callInTypeNames = new String[]{
                    getResources().getString(R.string.call_in_type_1),
                    getResources().getString(R.string.call_in_type_2),
                    getResources().getString(R.string.call_in_type_4)};
        }

        int position = -1;
        for (int i = 0; i < callInTypeNames.length; i++) {
            if (callInTypeNames[i].equals(this.callInTypeText.getText().toString().trim())) {
                position = i;
                break;
            }
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.room_dialog, null);
        this.callInTypeDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
        ListView listView = (ListView) dialogView.findViewById(R.id.room_listview);

        TextView cancelTextView = (TextView) dialogView.findViewById(R.id.txt_cancel);
        cancelTextView.setOnClickListener(this);
        listView.setAdapter(new SelectItemAdapter(this, this.callInTypeNames, this.callInTypeText.getText().toString()));
        listView.setOnItemClickListener(new PrefsMainCallTypeClickListener(this, position));
        cancelTextView.setOnClickListener(this);
        this.callInTypeDialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.callInTypeDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.callInTypeDialog.getWindow().setAttributes(lp);
        Window window = this.callInTypeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.callInTypeDialog.show();
        this.callInTypeDialog.setContentView(dialogView);
    }
}
