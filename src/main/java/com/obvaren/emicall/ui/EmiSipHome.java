/*
 * Runs the main tabbed screen of a SIP calling client. onCreate loads server settings and starts
 * the SIP service if it is not active. It then registers observers for contacts and the call log,
 * a broadcast receiver for many service actions and a service polling helper, and builds the
 * fragments that are swapped in and out of R.id.content. The static page and the instance page1
 * record which tab is visible (0 messages, 1 contacts, 2 dialer, 3 application, 4 settings); the
 * tab click handler, toCallLogTab, onNewIntent and attach each rewrite the radio buttons and bar
 * visibility to match. onDestroy undoes the registrations, and usage counters kept in a static
 * Activiness are uploaded from onResume at most once per UPLOAD_TIME_GAP.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.CallLogContract;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.cache.ImageLoader;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.db.DBProvider;
import com.obvaren.emicall.models.Activiness;
import com.obvaren.emicall.models.FileTransferHelper;
import com.obvaren.emicall.models.LocalContactDBHelper;
import com.obvaren.emicall.service.AutoCheckService;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.service.SyncServiceHelper;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.service.receiver.RestartServicePolling;
import com.obvaren.emicall.ui.messages.MessageListFragment;
import com.obvaren.emicall.utils.AttachableActivity;
import com.obvaren.emicall.utils.CallUtils;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PackageUtils;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.PreferenceStore2;
import com.obvaren.emicall.utils.ServerUtils;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Implements AttachableActivity so that fragments can call attach(), which resyncs the bottom
 * radio buttons with the current page value.
 */
public class EmiSipHome extends FragmentActivity implements AttachableActivity {
	private final static String TAG = "";
	/**
	 * Created lazily on the first visit to the application tab; hideFragments sets it back to null
	 * when leaving page 3, so each return to that tab builds a new AppFragment.
	 */
	AppFragment applicationFrag;
	EmiCallApplication app;
	AlertDialog clearDialog;
	AlertDialog upDialog;
	/**
	 * Built by showProgressDialog for both exiting and contact download retry; onDestroy dismisses
	 * it if it is still showing.
	 */
	LoadingDialog pd = null;

	public static final int CLOSE_MENU = 2;
	private static final int SYNC_CONTACTS_GAP = 2000;
	private static final int TIME_OF_QUERY = 500;
	private static final int TIME_OF_RESPOND = 3000;
	/**
	 * Static so that the static increase* helpers can reach it from other classes; each helper
	 * checks for null, so calls made before onCreate runs initActiviness are silently dropped.
	 */
	private static Activiness activiness;
	/**
	 * Public keys shared with other components; AUTO_ANSWER is also one of the actions registered
	 * for regStateReceiver in onCreate.
	 */
	public final static String UPDATE_FILE_NUMS = "update_file_nums";
	public final static String FILE_NUMS = "file_nums";
	public final static String AUTO_ANSWER = "auto_answer";
	public final static String UPDATE_NUMBER = "number_update";
	/**
	 * Stopped in onDestroy only when it was set.
	 */
	Intent updateIntent = null;
	/**
	 * The share fields are filled only from intents whose action is com.phone.action.DIALER, both
	 * in onCreate and in onNewIntent.
	 */
	boolean isShareIntent;
	String share_type;
	String share_text;
	String share_path;
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, one day; this still fits in int before widening to long.
	 * onResume compares it with the time of the last successful upload.
	 */
	private final long UPLOAD_TIME_GAP = 24 * 3600 * 1000;

	/**
	 * Picks the exit dialog text: false shows edit_download_faild_message and true shows
	 * download_login_faild_message.
	 */
	boolean downloadContactError = false;
	AlertDialog setupDialog;
	AlertDialog mDownloadDialog;
	View dialog_view;
	View download_view;
	ProgressBar downloadProgress;
	DialerFragment dialerFrag;
	ContactsFragment contactFrag;
	/**
	 * Plain public flags with accessors and no synchronization; they are read and written from
	 * outside this class.
	 */
	public boolean isGroupRefresh = false;
	public boolean isWebContactRefresh = false;
	public boolean isLocalContactRefresh = false;

	public boolean getGroupRefresh() {
		return isGroupRefresh;
	}

	public boolean getWebContactRefresh() {
		return isWebContactRefresh;
	}

	public boolean getLocalContactRefresh() {
		return isLocalContactRefresh;
	}

	public void setGroupRefresh(boolean isGroupRefresh) {
		this.isGroupRefresh = isGroupRefresh;
	}

	public void setWebContactRefresh(boolean isWebContactRefresh) {
		this.isWebContactRefresh = isWebContactRefresh;
	}

	public void setLocalContactRefresh(boolean isLocalContactRefresh) {
		this.isLocalContactRefresh = isLocalContactRefresh;
	}

	/**
	 * Tries the hidden telephony binder first. It looks up the "phone" service through
	 * android.os.ServiceManager by reflection and invokes ITelephony.answerRingingCall. If the
	 * class or method is missing, it only logs. Any other exception, such as an
	 * InvocationTargetException wrapping an error thrown by the invoked method, falls through to
	 * simulated headset key and plug broadcasts. The method is synchronized so that two callers
	 * cannot interleave their broadcast sequences.
	 */
	public synchronized void answerRingingCall() {
		try {
			IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
					.getMethod("getService", String.class).invoke(null, "phone");
			ITelephony.class.getMethod("answerRingingCall").invoke(ITelephony.Stub.asInterface(binder));
		} catch (NoSuchMethodException noSuchMethod) {
			Logger.debugWithThrowable("CallAnswer", "", noSuchMethod);
		} catch (ClassNotFoundException classNotFound) {
			Logger.debugWithThrowable("CallAnswer", "", classNotFound);
		} catch (Exception ex) {
			Logger.debugWithThrowable("CallAnswer", "", ex);
			try {
				Logger.error("CallAnswer", "for version 4.1 or larger");
				// Sends a headset hook press as a down event followed by an up event, which
				// together form one click.
				Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_HEADSETHOOK);
				downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
				sendOrderedBroadcast(downIntent,
						"android.permission.CALL_PRIVILEGED");
				Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
				sendOrderedBroadcast(upIntent,
						"android.permission.CALL_PRIVILEGED");
				// Simulates a headset being plugged in (state 1) between two hook clicks and
				// unplugged (state 0) at the end. FLAG_RECEIVER_REGISTERED_ONLY limits delivery to
				// receivers registered at runtime.
				Intent headSetUnPluggedintent = new Intent(
						Intent.ACTION_HEADSET_PLUG);
				headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetUnPluggedintent.putExtra("state", 1);
				headSetUnPluggedintent.putExtra("microphone", 1);
				headSetUnPluggedintent.putExtra("name", "Headset");
				sendOrderedBroadcast(headSetUnPluggedintent,
						"android.permission.CALL_PRIVILEGED");
				Intent downIntent1 = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent downEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_HEADSETHOOK);
				downIntent1.putExtra(Intent.EXTRA_KEY_EVENT, downEvent1);
				sendOrderedBroadcast(downIntent1,
						"android.permission.CALL_PRIVILEGED");
				Intent upIntent1 = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent upEvent1 = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				upIntent1.putExtra(Intent.EXTRA_KEY_EVENT, upEvent1);
				sendOrderedBroadcast(upIntent1,
						"android.permission.CALL_PRIVILEGED");
				Intent headSetUnPluggedintent1 = new Intent(
						Intent.ACTION_HEADSET_PLUG);
				headSetUnPluggedintent1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetUnPluggedintent1.putExtra("state", 0);
				headSetUnPluggedintent1.putExtra("microphone", 1);
				headSetUnPluggedintent1.putExtra("name", "Headset");
				sendOrderedBroadcast(headSetUnPluggedintent1,
						"android.permission.CALL_PRIVILEGED");
			} catch (Exception ex2) {
				Logger.debugWithThrowable("CallAnswer", "", ex2);
				// Last resort when the permission-guarded broadcasts throw: a single hook-up event
				// sent with no receiver permission.
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				intent.putExtra(Intent.EXTRA_KEY_EVENT, localKeyEvent2);
				sendOrderedBroadcast(intent, null);
			}
		}
	}

	protected void clearAccount() {
		// Logout runs on its own LogoutThread2 thread with this activity, not on the UI thread.
		new LogoutThread2(this).start();
	}

	/**
	 * Started in onCreate and stopped in onDestroy.
	 */
	private RestartServicePolling sipServicePolling = null;

	/**
	 * Only ever cancelled in onDestroy.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info(TAG, "onCreate()");
		// Both preference stores are created before super.onCreate, because the stored super_ip
		// and super_port are copied into WebUrlManager at once, so every request made during this
		// launch uses the saved server.
		preferencesWrapper = new PreferenceStore2(this);
		prefProviderWrapper = new PreferenceStore(this);
		// Resets the group query mode to query-only on every launch.
		prefProviderWrapper.put("GROUP_QUERY_TYPE", "GROUP_QUERY_ONLY_QUERY");
		WebUrlManager.getInstance().setHttpHost(prefProviderWrapper.getString("super_ip"));
		WebUrlManager.getInstance().setHttpPort(prefProviderWrapper.getString("super_port"));
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws if it is called
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_emi_home);
		// Tablets are locked to landscape; phones keep the manifest orientation.
		if(DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		app = (EmiCallApplication) getApplication();
		app.getUiManager();
		AppActivityManager.pushActivity(this);
		EmiCallAgent.getInstance().init(app);
		// The SIP service starts only when it is not already active; has_been_quit is cleared so
		// that onStop may show the status notification again.
		if (!app.isSipActive()) {
			Logger.info(TAG, "Start Sip Services!");
			prefProviderWrapper.put("has_been_quit", false);
			startSipService();
		}

		// Watches the contacts provider and its descendants; both observers are unregistered and
		// set to null in onDestroy.
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI,
				true, mObserver);
		// monitor the call log changing
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, mCallLogObserver);

		sipServicePolling = new RestartServicePolling(this);
		sipServicePolling.start();

		FileTransferHelper.getInstance().setContext(this);

		// Every action below is delivered to regStateReceiver, which onDestroy unregisters inside
		// a try block.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.service.FILE_RECEIVED");
		filter.addAction("com.service.GROUP_FILE_RECEIVED");
		filter.addAction("com.obvaren.emicall.action.CALL_FAILED");
		filter.addAction("delete_action");
		filter.addAction("com.service.MESSAGE_RECEIVED");
		filter.addAction("com.service.MESSAGE_RECEIVED_GROUP");
		filter.addAction("com.service.NOTIFY_RECEIVED_GROUP");
		filter.addAction("FILE_DATA_CHANGEED");
		filter.addAction("com.service.SUBNOTIFY_CHANGED");
		filter.addAction("com.service.CALL_TSX_INFO");
		filter.addAction("download_finish");
		filter.addAction("sync_data_finish");
		filter.addAction("down_start");
		filter.addAction("download");
		filter.addAction("download_over");
		filter.addAction("com.service.ACTION_AUTO_DOWNLOAD_VOICE_MESSAGE");
		filter.addAction("com.service.ACTION_SIP_MESSAGE_CLEAR");
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("ACTION_GROUP_EXIT_DELETE");
		filter.addAction("GROUP_UPDATE_SUCC_BROADCAST");
		filter.addAction("com.service.ACCOUNT_STATUS_CHANGED");
		filter.addAction("com.emicall.nonetwork");
		filter.addAction("com.emicall.dismiss");
		filter.addAction("down_contact_error");
		filter.addAction("com.emicall.newversion");
		filter.addAction(AUTO_ANSWER);
		filter.addAction("com.emicall.startservice");
		filter.addAction("com.obvaren.emicall.action.hint");
		filter.addAction("load_webcontact");
		filter.addAction("load_localcontact");
		filter.addAction("contact_deleted");
		filter.addAction("contact_updated");
		filter.addAction("refresh_web_group");
		filter.addAction("CLEAR_ACCOUNT");
		filter.addAction("SYNC_ACCOUNT");

		registerReceiver(regStateReceiver, filter);

		Intent intent = getIntent();
		// The fragments are created before the tab views are looked up; both must exist before
		// toCallLogTab or the view handling below touch them.
		InitViewPager();
		InitTabView();
		// While a data sync is loading, the handler shows the progress dialog, and both the
		// version check and the guide pager are skipped for this launch.
		if (SyncServiceHelper.getInstance(getApplicationContext()).isDataLoading()) {
			handler.sendEmptyMessage(SHOW_PROGRESSDIA);
		} else {
			if (prefProviderWrapper.isVersionCheckEnabled() && prefProviderWrapper.isNetworkConnected()) {
				checkVersion();
			}
			if (isCallGuide()) {
				vp_guide_container.setVisibility(View.VISIBLE);
				vp_guide_container.setAdapter(new GuideAdapter(this));
			}
		}

		// If the contact download never finished and no load is running, the user is offered a
		// retry through the bottom setup dialog.
		if (!prefProviderWrapper.getBoolean("contacts_download_finish", false)) {
			if (!SyncServiceHelper.getInstance(getApplicationContext()).isDataLoading()) {
				showDialog();
			}
		}
		if (intent != null) {
			// A "caller" extra becomes a new row in the app's call log provider with fixed type,
			// status 603 and text "not accepted". The same ContentValues are then broadcast as
			// calllogs_update so the list can show the row without querying again.
			if (intent.hasExtra("caller")) {
				// add calllog
				ContentValues insert = new ContentValues();
				insert.put("number",
						intent.getStringExtra("caller"));
				insert.put("date",
						intent.getStringExtra("date"));
				insert.put("participants",
						intent.getStringExtra("caller"));
				insert.put("type", 3);
				insert.put("new", 1);
				insert.put("duration", 0);
				insert.put("account_id",
						intent.getStringExtra("caller"));
				insert.put("status_code", 603);
				insert.put("status_text",
						"not accepted");
				getContentResolver().insert(CallLogContract.CONTENT_URI,
						insert);

				// refresh calllog list
				Intent intent1 = new Intent("calllogs_update");
				intent1.putExtra("call_log_info", insert);
				sendBroadcast(intent1);
			} else if (intent.hasExtra("sender")) { // add message
				Intent intent1 = new Intent("com.service.MESSAGE_RECEIVED");
				intent1.putExtra("sender", intent.getStringExtra("sender"));
				intent1.putExtra("body", intent.getStringExtra("message"));
				sendBroadcast(intent1);
			}

			String action = intent.getAction();
			if (action != null
					&& action.equals("com.phone.action.CALLLOG")) {
				toCallLogTab(true);
			}

			if (action != null
					&& action.equals("com.phone.action.DIALER")) {
				isShareIntent = intent.getBooleanExtra("is_share_intent", false);
				share_type = intent.getStringExtra("share_type");
				share_text = intent.getStringExtra("share_text");
				share_path = intent.getStringExtra("share_path");
			}

			Logger.debug(TAG, "intent action " + action + " intent data type "
					+ intent.getData() + " " + intent.getType());
		}

		ImageLoader.getInstance().setContext(this);

		// Always switches to the dialer tab. It is a no-op when page is already 2; onStop sets
		// page to -1, so after a restart it normally runs.
		toCallLogTab(true);
		// The "view" extra overrides the dialer tab with contacts. hideFragments removes the
		// dialer that was just placed, because page is already 2 at this point.
		if (intent.getBooleanExtra("view", false)) {

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			hideFragments(ft);
			page = 1;
			page1 = 1;

			if (contactFrag == null) {
				contactFrag = new ContactsFragment();
				ft.add(R.id.content, contactFrag);
			} else if (!contactFrag.isAdded()) {
				ft.replace(R.id.content, contactFrag);
			}
			ft.commitAllowingStateLoss();

			tab_calllog.setVisibility(View.VISIBLE);
			tab_dialer.setVisibility(View.GONE);
			ivCall.setVisibility(View.GONE);
			rlMessage.setVisibility(View.VISIBLE);
			rlContacts.setVisibility(View.VISIBLE);
			applicationTab.setVisibility(View.VISIBLE);
			rlMe.setVisibility(View.VISIBLE);
			calllogTab.setChecked(false);
			dialerTab.setChecked(false);
			contatctTab.setChecked(true);
			applicationTab.setChecked(false);
			messageTab.setChecked(false);
			meTab.setChecked(false);
		}
		// Must run before onResume, which calls activiness.printActiviness without a null check.
		initActiviness();
		boolean showDialogDefault = true;
		// The "dial" and "call" extras are handled the same way. The scheme-specific part of the
		// data URI (for "tel:1001" it is "1001") is mapped through LocalContactDBHelper.getNumber
		// and dialed. Either extra suppresses the default-app dialog.
		if (getIntent().getBooleanExtra("dial", false)) {
			toCallLogTab(true);
			if (getIntent().getData() != null
					&& !TextUtils.isEmpty(getIntent().getData()
							.getSchemeSpecificPart())) {
				CallUtils.callNumber(
						this,
						LocalContactDBHelper.getInstance().getNumber(
								getIntent().getData().getSchemeSpecificPart()),
						"com.phone.action.DIALER");
			}
			showDialogDefault = false;
		}
		if (getIntent().getBooleanExtra("call", false)) {
			toCallLogTab(true);
			if (getIntent().getData() != null
					&& !TextUtils.isEmpty(getIntent().getData()
							.getSchemeSpecificPart())) {
				CallUtils.callNumber(
						this,
						LocalContactDBHelper.getInstance().getNumber(
								getIntent().getData().getSchemeSpecificPart()),
						"com.phone.action.DIALER");
			}
			showDialogDefault = false;
		}
		// When another package is the default call app, a dialog offers its settings. The target
		// falls back from that app's details page to the application list and then to general
		// settings, and each step is checked with canResolveIntent.
		if (showDialogDefault) {
			String defaultAppPkg = PackageUtils.getDefaultCallApp(app);
			if (!TextUtils.isEmpty(defaultAppPkg)) {
				clearDialog = new AlertDialog.Builder(this,
						R.style.MyDialogStyle).create();
				LayoutInflater inflater = LayoutInflater.from(this);
				View layout = inflater.inflate(
						R.layout.confirm_default_settings, null);
				TextView content = (TextView) layout.findViewById(R.id.tv_content);
				TextView cancel = (TextView) layout.findViewById(R.id.btn_diable);
				TextView confirm = (TextView) layout.findViewById(R.id.btn_clear);
				ImageView close = (ImageView) layout.findViewById(R.id.iv_close);
				Intent defaultAppDetailIntent = new Intent(
						android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				defaultAppDetailIntent.setData(Uri.fromParts("package",
						defaultAppPkg, null));
				String defaultAppName = PackageUtils.getAppLabel(app,
						defaultAppPkg);
				if (PackageUtils.canResolveIntent(app,
						defaultAppDetailIntent)) {
					content.setText(getString(R.string.app_settings_content,
							defaultAppName));
				} else {
					Logger.info("", "no app detail intent!");
					content.setText(getString(R.string.app_settings_content_other,
							defaultAppName));
					defaultAppDetailIntent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
					defaultAppDetailIntent.setData(null);
					if (!PackageUtils.canResolveIntent(app,
							defaultAppDetailIntent)) {
						defaultAppDetailIntent.setAction(android.provider.Settings.ACTION_SETTINGS);
					}
				}
				close.setOnClickListener(new ClearDialogCancelListener());
				cancel.setOnClickListener(new ClearDialogSettingsListener());
				confirm.setOnClickListener(new DialogIntentListener(defaultAppDetailIntent));
				Window window = clearDialog.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setWindowAnimations(R.style.StyleScale);
				clearDialog.setCancelable(true);
				// setContentView comes after show() because AlertDialog installs its own content
				// when it is first shown, which would otherwise replace the custom layout.
				clearDialog.show();
				clearDialog.setContentView(layout);
			}
		}
		// The server data refresh is skipped only when hide_contacts_download_finish is true.
		if(prefProviderWrapper.getBoolean("hide_contacts_download_finish", false) == false) {
			WebService.refreshData();
		}
		// If no attendance check has been counted today and Wi-Fi reports an access point BSSID,
		// AutoCheckService is started with that BSSID and the SSID. A null BSSID, for example when
		// Wi-Fi is not connected, starts nothing.
		int currentCheckCount = getCurrentCheckCount();
		if (currentCheckCount > 0) {//考勤点次数
			Log.i("", "");
		} else {
			WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo info = wifiMgr.getConnectionInfo();
			String currentMacAddress = info.getBSSID();
			if (currentMacAddress == null) {
				Log.i("", "");
			} else {
				Intent checkIntent = new Intent(this, AutoCheckService.class);
				checkIntent.putExtra("macAddress", currentMacAddress);
				checkIntent.putExtra("wifiName", info.getSSID());
				startService(checkIntent);
			}
		}
	}

	/**
	 * Holds the attendance keys current_date and attendance_check_count; getCurrentCheckCount also
	 * records the current hour and minute in the two fields below as a side effect.
	 */
	private PreferenceStore2 preferencesWrapper;// 与考勤签到相关的键值存储工具
	private int currentHour;
	private int currentMinus;

	/**
	 * 获取当前考勤完成次数
	 */
	public int getCurrentCheckCount() {
		// 在这里使用到了一些与考勤签到相关的键值对,从中获取数据
		String systemDate = preferencesWrapper.getString("current_date");
		String attendance_check_count = preferencesWrapper.getString("attendance_check_count");

		// "Now" is the system clock minus JsonOperations.getTimeDiff. The stored timestamp is
		// compared by year, month and day: the same day returns the stored count, and any other
		// day, or missing keys, resets both keys to now and "0" and returns 0. For example, a
		// count stored at 23:50 and read at 00:10 the next day gives 0. A non-numeric stored value
		// makes parseLong or parseInt throw.
		long currentTimeMillis = System.currentTimeMillis()- JsonOperations.getTimeDiff(this);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		int currentYear = calendar.get(Calendar.YEAR);// 当前年
		int currentMonth = calendar.get(Calendar.MONTH) + 1;// Calendar.MONTH
															// 返回值的值从0 开始，因此给该值 +1
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前月中第几天
		currentHour = calendar.get(Calendar.HOUR_OF_DAY);// 系统时间 -小时
		currentMinus = calendar.get(Calendar.MINUTE);// 系统时间 -分
		if (!TextUtils.isEmpty(systemDate) && !TextUtils.isEmpty(attendance_check_count)) {
			calendar.setTimeInMillis(Long.parseLong(systemDate));
			int storeYear = calendar.get(Calendar.YEAR);
			int storeMonth = calendar.get(Calendar.MONTH) + 1;
			int storeDay = calendar.get(Calendar.DAY_OF_MONTH);

			if (currentYear == storeYear && currentMonth == storeMonth
					&& currentDay == storeDay) {
				// 相等，当前中次数
				if (attendance_check_count != null
						&& !attendance_check_count.equals("")) {
					return Integer.parseInt(attendance_check_count);
				}
				return 0;
			} else {
				preferencesWrapper.setString("current_date", String.valueOf(currentTimeMillis));
				preferencesWrapper.setString("attendance_check_count", "0");
				return 0;
			}
		} else {// 当前考勤次数为 0
			preferencesWrapper.setString("current_date", String.valueOf(currentTimeMillis));
			preferencesWrapper.setString("attendance_check_count", "0");
			return 0;
		}
	}

	/**
	 * Closes the contact download prompt without starting a download; the prompt is not shown
	 * again until the next onCreate.
	 */
	class SetupDialogListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setupDialog.cancel();
		}
	}

	/**
	 * Retrying shows the progress dialog first, then starts the database load in
	 * SyncServiceHelper.
	 */
	class DownloadRetryListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setupDialog.dismiss();
			showProgressDialog();
			SyncServiceHelper.getInstance(getApplicationContext()).startDatabaseLoad(app);
		}
	}

	/**
	 * Closes the prompt and sends the launcher shortcut broadcast.
	 */
	class AddShortCutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			addShortDialog.cancel();
			addShortCut();
		}
	}

	/**
	 * The dialog is not cancelable, so its two buttons are the only way to close it; it sits at
	 * the bottom of the screen.
	 */
	private void showDialog() {
		setupDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle)
				.create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.confirm_dialog, null);
		TextView confirm = (TextView) layout.findViewById(R.id.txt_confirm);
		TextView cancel = (TextView) layout.findViewById(R.id.txt_cancel);
		TextView msg = (TextView) layout.findViewById(R.id.txt_info);
		msg.setText(R.string.dowload_contacts_tips);
		cancel.setOnClickListener(new SetupDialogListener());
		confirm.setOnClickListener(new DownloadRetryListener());
		Window window = setupDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		setupDialog.setCancelable(false);
		setupDialog.show();
		setupDialog.setContentView(layout);
	}

	AlertDialog addShortDialog;

	/**
	 * Uses the same confirm_dialog layout as the download prompt, with the shortcut text.
	 */
	final void showAddShortDialog() {
		addShortDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle)
				.create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.confirm_dialog, null);
		TextView confirm = (TextView) layout.findViewById(R.id.txt_confirm);
		TextView cancel = (TextView) layout.findViewById(R.id.txt_cancel);
		TextView msg = (TextView) layout.findViewById(R.id.txt_info);
		msg.setText(R.string.add_short_tips);
		cancel.setOnClickListener(new AddShortDialogCancelListener());
		confirm.setOnClickListener(new AddShortCutListener());
		Window window = addShortDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		addShortDialog.setCancelable(false);
		addShortDialog.show();
		addShortDialog.setContentView(layout);
	}

	class AddShortDialogCancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			addShortDialog.cancel();
		}
	}

	/**
	 * Attached to the cancel button of the exit dialog, which showExitDialog hides.
	 */
	class ExitDialogCancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			exitDialog.dismiss();
		}
	}

	class ClearDialogCancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clearDialog.dismiss();
		}
	}

	/**
	 * Carries the settings intent chosen in onCreate, already rewritten down the fallback chain.
	 */
	class DialogIntentListener implements View.OnClickListener {
		Intent intent;

		public DialogIntentListener(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void onClick(View v) {
			clearDialog.dismiss();
			EmiSipHome.this.startActivity(intent);
		}
	}

	class ClearDialogSettingsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clearDialog.dismiss();
			Intent intentSetting = new Intent(
					android.provider.Settings.ACTION_SETTINGS);
			EmiSipHome.this.startActivity(intentSetting);
		}
	}

	AlertDialog exitDialog;

	/**
	 * The cancel button and divider are hidden and the dialog is not cancelable, so confirm is the
	 * only exit. Confirm uses the top-level com.obvaren.emicall.ui.ExitDialogConfirmListener, not
	 * the nested class of the same name.
	 */
	final void showExitDialog() {
		exitDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle)
				.create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.confirm_dialog, null);
		TextView confirm = (TextView) layout.findViewById(R.id.txt_confirm);
		TextView cancel = (TextView) layout.findViewById(R.id.txt_cancel);
		TextView msg = (TextView) layout.findViewById(R.id.txt_info);
		ImageView splite = (ImageView) layout.findViewById(R.id.iv_splite);
		splite.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		if (!downloadContactError) {
			msg.setText(R.string.edit_download_faild_message);
		} else {
			msg.setText(R.string.download_login_faild_message);
		}
		cancel.setOnClickListener(new ExitDialogCancelListener());
		confirm.setOnClickListener(new com.obvaren.emicall.ui.ExitDialogConfirmListener(this));
		Window window = exitDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		exitDialog.setCancelable(false);
		exitDialog.show();
		exitDialog.setContentView(layout);
	}

	/**
	 * Dismisses the exit dialog, then shuts everything down through disconnectAndQuit.
	 */
	class ExitDialogConfirmListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			exitDialog.dismiss();
			disconnectAndQuit();
		}
	}

	@Override
	public void onAttachFragment(Fragment fr) {
		super.onAttachFragment(fr);
	}

	/**
	 * page1 survives onStop and is copied back into page in onStart; page is static and set to -1
	 * in onStop, so after a restart every tab handler treats the tab as not yet shown.
	 */
	int page1 = -1;
	public static int page = -1;

	MessageListFragment messageFrag;
	SettingFragment settingFrag;
	RadioButton applicationTab, messageTab, meTab, contatctTab,
			calllogTab, dialerTab;


	RelativeLayout tab_dialer, tab_calllog, rlMessage, rlContacts, rlMe;
	LinearLayout ivCall;
	private ImageView iv_new_version;
	TextView txt_tip;
	public static ViewGroup container;
	public static View views[] = new View[5];

	PreferenceStore prefProviderWrapper;

	/**
	 * Each radio button gets its own checked-change listener plus the shared click listener.
	 * dialerTab gets no click listener, so switching to the dialer goes through the call log
	 * button or toCallLogTab.
	 */
	private void InitTabView() {
		rlMessage = (RelativeLayout) findViewById(R.id.rl_message);
		rlContacts = (RelativeLayout) findViewById(R.id.rl_tab_contacts);
		messageTab = (RadioButton) findViewById(R.id.iv_tab_message);
		messageTab.setOnCheckedChangeListener(new MessageTabCheckListener(this));
		txt_tip = (TextView) findViewById(R.id.txt_tip);
		contatctTab = (RadioButton) findViewById(R.id.iv_tab_contacts);
		contatctTab.setOnCheckedChangeListener(new ContactTabCheckListener(this));
		calllogTab = (RadioButton) findViewById(R.id.iv_tab_calllog);
		calllogTab.setOnCheckedChangeListener(new CallLogTabCheckListener(this));
		dialerTab = (RadioButton) findViewById(R.id.iv_tab_dialer);
		dialerTab.setOnCheckedChangeListener(new DialerTabCheckListener(this));
		ivCall = (LinearLayout) findViewById(R.id.iv_emi_home_call);
		applicationTab = (RadioButton) findViewById(R.id.iv_tab_application);
		applicationTab.setOnCheckedChangeListener(new ApplicationTabCheckListener(this));
		rlMe = (RelativeLayout) findViewById(R.id.rl_me);
		tab_dialer = (RelativeLayout) findViewById(R.id.rl_tab_dialer);
		tab_calllog = (RelativeLayout) findViewById(R.id.rl_tab_calllog);
		meTab = (RadioButton) findViewById(R.id.iv_tab_me);
		meTab.setOnCheckedChangeListener(new MeTabCheckListener(this));
		iv_new_version = (ImageView) findViewById(R.id.iv_new_version);
		messageTab.setOnClickListener(MyOnclickListener);
		contatctTab.setOnClickListener(MyOnclickListener);
		calllogTab.setOnClickListener(MyOnclickListener);
		applicationTab.setOnClickListener(MyOnclickListener);
		meTab.setOnClickListener(MyOnclickListener);
		vp_guide_container = (ViewPager) findViewById(R.id.vp_guide_container);
	}

	/**
	 * Removes any existing fragments in one transaction, then creates message, contacts, settings
	 * and dialer instances without adding them. The tab handlers add them on first use.
	 * applicationFrag stays null until its tab is opened.
	 */
	private void InitViewPager() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (contactFrag != null) {
			ft.remove(contactFrag);
			contactFrag = null;
		}
		if (dialerFrag != null) {
			ft.remove(dialerFrag);
			dialerFrag = null;
		}
		if (applicationFrag != null) {
			ft.remove(applicationFrag);
			applicationFrag = null;
		}
		if (settingFrag != null) {
			ft.remove(settingFrag);
			settingFrag = null;
		}
		if (messageFrag != null) {
			ft.remove(messageFrag);
			messageFrag = null;
		}
		if (contactFrag == null) {
			contactFrag = new ContactsFragment();
		}
		if (settingFrag == null) {
			settingFrag = new SettingFragment();
		}
		if (messageFrag == null) {
			messageFrag = new MessageListFragment();
		}
		if (dialerFrag == null) {
			dialerFrag = new DialerFragment();
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Each case runs only when the target differs from page. hideFragments removes the current
	 * page's fragment, then the target is added if new, replaced in if it exists but is detached,
	 * or shown. The commit runs even when nothing changed.
	 */
	View.OnClickListener MyOnclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			switch (v.getId()) {
			case R.id.iv_tab_message:
				if (page != 0) {
					hideFragments(ft);
					page1 = 0;
					page = 0;

					if (messageFrag == null) {
						messageFrag = new MessageListFragment();
						ft.add(R.id.content, messageFrag);
					} else if (!messageFrag.isAdded()) {
						ft.replace(R.id.content, messageFrag);
					} else {
						ft.show(messageFrag);
					}
					tab_calllog.setVisibility(View.VISIBLE);
					tab_dialer.setVisibility(View.GONE);
					calllogTab.setChecked(false);
					dialerTab.setChecked(false);
					contatctTab.setChecked(false);
					applicationTab.setChecked(false);
					messageTab.setChecked(true);
					meTab.setChecked(false);
				}
				ft.commitAllowingStateLoss();
				break;
			case R.id.iv_tab_contacts:
				if (page != 1) {
					hideFragments(ft);
					page1 = 1;
					page = 1;

					if (contactFrag == null) {
						contactFrag = new ContactsFragment();
						ft.add(R.id.content, contactFrag);
					} else if (!contactFrag.isAdded()) {
						ft.replace(R.id.content, contactFrag);
					} else {
						ft.show(contactFrag);
					}
					tab_calllog.setVisibility(View.VISIBLE);
					tab_dialer.setVisibility(View.GONE);
					ivCall.setVisibility(View.GONE);
					rlMessage.setVisibility(View.VISIBLE);
					rlContacts.setVisibility(View.VISIBLE);
					applicationTab.setVisibility(View.VISIBLE);
					rlMe.setVisibility(View.VISIBLE);
					calllogTab.setChecked(false);
					dialerTab.setChecked(false);
					contatctTab.setChecked(true);
					applicationTab.setChecked(false);
					messageTab.setChecked(false);
					meTab.setChecked(false);
				}
				ft.commitAllowingStateLoss();
				break;
			// Opening the call log tab clears the third notification. When an existing dialer
			// fragment is swapped back in, the activity intent is rewritten to ACTION_DIAL for
			// this class.
			case R.id.iv_tab_calllog:
				if (page != 2) {
					hideFragments(ft);
					page = 2;
					page1 = 2;
					NotificationHelper.getInstance(EmiSipHome.this)
							.cancelThirdNotification();
					if (dialerFrag == null) {
						dialerFrag = new DialerFragment();
						ft.add(R.id.content, dialerFrag);
					} else if (!dialerFrag.isAdded()) {
						ft.replace(R.id.content, dialerFrag);
						Intent gIntent = EmiSipHome.this.getIntent();
						gIntent.setClassName(EmiSipHome.this,
								"com.obvaren.emicall.ui.EmiSipHome");
						gIntent.setAction(Intent.ACTION_DIAL);
					}
					tab_calllog.setVisibility(View.GONE);
					tab_dialer.setVisibility(View.VISIBLE);
					dialerTab.setChecked(true);
					contatctTab.setChecked(false);
					applicationTab.setChecked(false);
					messageTab.setChecked(false);
					meTab.setChecked(false);
					// SIP registration decides the bottom bar: once registered, the call button
					// replaces the message, contacts, application and settings tabs.
					if (!app.isSipRegistered()) {
						ivCall.setVisibility(View.GONE);
						rlMessage.setVisibility(View.VISIBLE);
						rlContacts.setVisibility(View.VISIBLE);
						applicationTab.setVisibility(View.VISIBLE);
						rlMe.setVisibility(View.VISIBLE);
					} else {
						ivCall.setVisibility(View.VISIBLE);
						rlMessage.setVisibility(View.GONE);
						rlContacts.setVisibility(View.GONE);
						applicationTab.setVisibility(View.GONE);
						rlMe.setVisibility(View.GONE);
					}
				}
				ft.commitAllowingStateLoss();
				break;
			case R.id.iv_tab_application:
				if (page != 3) {
					hideFragments(ft);
					page1 = 3;
					page = 3;
					if (applicationFrag == null) {
						applicationFrag = new AppFragment();
						ft.add(R.id.content, applicationFrag);
					} else if (!applicationFrag.isAdded()) {
						ft.replace(R.id.content, applicationFrag);
					} else {
						ft.show(applicationFrag);
					}
					tab_calllog.setVisibility(View.VISIBLE);
					tab_dialer.setVisibility(View.GONE);
					calllogTab.setChecked(false);
					dialerTab.setChecked(false);
					contatctTab.setChecked(false);
					applicationTab.setChecked(true);
					messageTab.setChecked(false);
					meTab.setChecked(false);

				}
				ft.commitAllowingStateLoss();
				break;
			case R.id.iv_tab_me:
				if (page != 4) {
					hideFragments(ft);
					page1 = 4;
					page = 4;
					if (settingFrag == null) {
						settingFrag = new SettingFragment();
						ft.add(R.id.content, settingFrag);
					} else if (!settingFrag.isAdded()) {
						ft.replace(R.id.content, settingFrag);
					} else {
						ft.show(settingFrag);
					}
					tab_calllog.setVisibility(View.VISIBLE);
					tab_dialer.setVisibility(View.GONE);
					calllogTab.setChecked(false);
					dialerTab.setChecked(false);
					contatctTab.setChecked(false);
					applicationTab.setChecked(false);
					messageTab.setChecked(false);
					meTab.setChecked(true);
				}
				ft.commitAllowingStateLoss();
				break;
			}
		}
	};
	/**
	 * Removes only the fragment of the current page, not all of them. A removed fragment is no
	 * longer added, so the next visit takes the replace branch, except applicationFrag, which is
	 * dropped and rebuilt.
	 */
	final void hideFragments(FragmentTransaction transaction) {
		if (messageFrag != null && page == 0) {
			transaction.remove(messageFrag);
		}
		if (contactFrag != null && page == 1) {
			transaction.remove(contactFrag);
		}
		if (dialerFrag != null && page == 2) {
			transaction.remove(dialerFrag);
		}
		if (applicationFrag != null && page == 3) {
			transaction.remove(applicationFrag);
			applicationFrag = null;
		}
		if (settingFrag != null && page == 4) {
			transaction.remove(settingFrag);
		}
	}
	/**
	 * Does nothing when page is already 2. With shouldAnim false, only the tab bar changes and no
	 * transaction runs. An existing but detached dialer fragment is swapped into R.id.content.
	 */
	private void toCallLogTab(boolean shouldAnim) {
		if (page != 2) {
			page = 2;
			page1 = 2;

			NotificationHelper.getInstance(EmiSipHome.this)
					.cancelThirdNotification();

			if (shouldAnim) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();

				hideFragments(ft);
				if (dialerFrag == null) {
					dialerFrag = new DialerFragment();
				} else if (!dialerFrag.isAdded()) {
					ft.replace(R.id.content, dialerFrag);
				}
				ft.commitAllowingStateLoss();
			}
			tab_calllog.setVisibility(View.GONE);
			tab_dialer.setVisibility(View.VISIBLE);
			dialerTab.setChecked(true);
			contatctTab.setChecked(false);
			applicationTab.setChecked(false);
			messageTab.setChecked(false);
			meTab.setChecked(false);
			if (!app.isSipRegistered()) {
				ivCall.setVisibility(View.GONE);
				rlMessage.setVisibility(View.VISIBLE);
				rlContacts.setVisibility(View.VISIBLE);
				applicationTab.setVisibility(View.VISIBLE);
				rlMe.setVisibility(View.VISIBLE);
			} else {
				ivCall.setVisibility(View.VISIBLE);
				rlMessage.setVisibility(View.GONE);
				rlContacts.setVisibility(View.GONE);
				applicationTab.setVisibility(View.GONE);
				rlMe.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		Logger.info(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onStart() {
		Logger.info(TAG, "onStart()");
		super.onStart();

		page = page1;
		if (NotificationHelper.missedCallCount == 0 && NotificationHelper.missedMessageCount == 0) {
			NotificationHelper.getInstance(this).cancelStatusNotification();
		}
		if (getIntent().getAction() != null
				&& getIntent().getAction().equals(
						"com.phone.action.CALLLOG")) {
			Intent dbIntent = new Intent("delete_action");
			sendBroadcast(dbIntent);
		}
	}

	@Override
	public void onBackPressed() {
		if(vp_guide_container.getVisibility() == View.VISIBLE) {
			closeCallGuide();
		} else if (page1 != 2) {
			goHome();
		} else if (app.isAutoCallback()) {
			Intent intent = new Intent("com.service.dial.onBackPressed");
			sendBroadcast(intent);
		} else {
			goHome();
		}
	}

	/**
	 * Request code checked in onActivityResult.
	 */
	private static final int REQUEST_SHARE_CONTENT = 0;

	/**
	 * Starts the home screen instead of finishing, so the activity and its services stay alive in
	 * the background.
	 */
	private void goHome() {
		Logger.info(TAG, "Go Home!");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * What codes the handler understands; only SHOW_PROGRESSDIA is sent here, from onCreate while
	 * a sync is loading.
	 */
	private final static int SHOW_PROGRESSDIA = 1;
	private final static int DISSMISSPREGRESSDIA_FINISH = 2;
	private final static int START_SYNC_CONTACTS = 3;

	final void disconnectAndQuit() {
		Logger.debug(TAG, "True disconnection...");
		showProgressDialog();
		// has_been_quit is set first so that the onStop triggered by exiting does not post the
		// status notification. Transfers, sync, voice player, agent, map manager and notifications
		// are then stopped, and exit and outgoing-unregister broadcasts go out before the UI
		// manager exits.
		prefProviderWrapper.put("has_been_quit", true);
		Logger.debug(TAG, "True disconnection...");

		FileTransferHelper.getInstance().stopAllTransfer(true);

		SyncServiceHelper.getInstance(getApplicationContext())
				.stopRefreshService();
		VoicePlayer.getInstance(this).release2();
		EmiCallAgent.getInstance().stop();
		if (app.mapManager != null) {
			app.mapManager.destroy();
			app.mapManager = null;
		}
		NotificationHelper.getInstance(this).cancelAllNotifications();
		sendBroadcast(new Intent("exit_application"));

		Intent intent = new Intent("com.service.ACTION_OUTGOING_UNREGISTER");
		intent.putExtra("outgoing_activity", new ComponentName(this,
				EmiSipHome.class));
		sendBroadcast(intent);
		app.getUiManager().exit();

	}

	/**
	 * The loading dialog always shows the "exiting" text, even when it is opened for a contact
	 * download retry.
	 */
	private void showProgressDialog() {
		pd = new LoadingDialog(this,
				getResources().getString(R.string.exiting));
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected void onResume() {
		Logger.info(TAG, "onResume() ");
		super.onResume();
		// On the messages tab with no missed calls, the status notification is cleared and
		// delete_action is broadcast.
		if (page1 == 0 && NotificationHelper.missedCallCount == 0) {
			NotificationHelper.getInstance(this).cancelStatusNotification();
			Intent dbIntent = new Intent("delete_action");
			sendBroadcast(dbIntent);
		}
		showNumPrompt();
		if (page1 == 2) {
			NotificationHelper.getInstance(this).cancelThirdNotification();
		}
		activiness.printActiviness();
		Logger.info(TAG, "Phone BRAND  " + android.os.Build.BRAND + " MODEL "
				+ android.os.Build.MODEL);
		// Uploads once a day. For example, with the last upload at T, an onResume at T +
		// 86,400,000 ms or later starts UploadStatsTask; anything earlier does not.
		if (System.currentTimeMillis() - activiness.getUploadTime() >= UPLOAD_TIME_GAP) {
			new UploadStatsTask().execute();
		}
		// After an enterprise state change, the setup dialog is cancelled and both
		// account-clearing broadcasts are sent; the flag is not cleared here, so every onResume
		// repeats this while it stays true.
		if (prefProviderWrapper.getBoolean("ENTERPRISE_STATE_CHANGED",
				false)) {
			if (setupDialog != null)
				setupDialog.cancel();
			Intent localIntent = new Intent("CLEAR_ACCOUNT");
			Intent Intent2 = new Intent(
					"CLEAR_MESSAGE_ACCOUT");
			sendBroadcast(localIntent);
			sendBroadcast(Intent2);
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		// Only page1 is set here; onStart copies it into page when the activity becomes visible
		// again.
		if (intent.hasExtra("sender")) { // add message
			page1 = 0;
		}
		String action = intent.getAction();
		if (action != null && action.equals("com.phone.action.CALLLOG")) {
			if (intent.getBooleanExtra("fromNotification", false)) {
				Intent dbIntent = new Intent("delete_action");
				sendBroadcast(dbIntent);
			}
			toCallLogTab(true);
		}
		// Same "dial" and "call" handling as onCreate, except neither switches to the dialer tab
		// on an already running instance.
		if (intent.getBooleanExtra("dial", false)) {
			if (intent.getData() != null
					&& !TextUtils.isEmpty(intent.getData()
							.getSchemeSpecificPart())) {
				CallUtils.callNumber(
						this,
						LocalContactDBHelper.getInstance().getNumber(
								intent.getData().getSchemeSpecificPart()),
						"com.phone.action.DIALER");
			}
		}
		if (intent.getBooleanExtra("call", false)) {
			if (intent.getData() != null
					&& !TextUtils.isEmpty(intent.getData()
							.getSchemeSpecificPart())) {
				CallUtils.callNumber(
						this,
						LocalContactDBHelper.getInstance().getNumber(
								intent.getData().getSchemeSpecificPart()),
						"com.phone.action.DIALER");
			}
		}
		if (intent.getBooleanExtra("view", false)) {

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// hideFragments runs only when leaving another tab, so if contacts is already visible
			// the show branch keeps it in place.
			if (page != 1) {
				hideFragments(ft);
			}
			page = 1;
			page1 = 1;

			if (contactFrag == null) {
				contactFrag = new ContactsFragment();
				ft.add(R.id.content, contactFrag);
			} else if (!contactFrag.isAdded()) {
				ft.replace(R.id.content, contactFrag);
			} else {
				ft.show(contactFrag);
			}
			ft.commitAllowingStateLoss();

			tab_calllog.setVisibility(View.VISIBLE);
			tab_dialer.setVisibility(View.GONE);
			ivCall.setVisibility(View.GONE);
			rlMessage.setVisibility(View.VISIBLE);
			rlContacts.setVisibility(View.VISIBLE);
			applicationTab.setVisibility(View.VISIBLE);
			rlMe.setVisibility(View.VISIBLE);
			calllogTab.setChecked(false);
			dialerTab.setChecked(false);
			contatctTab.setChecked(true);
			applicationTab.setChecked(false);
			messageTab.setChecked(false);
			meTab.setChecked(false);
		}
		// Repeats the delete_action broadcast for every CALLLOG intent, on top of the one sent
		// above for intents from a notification.
		if (intent.getAction() != null
				&& intent.getAction().equals("com.phone.action.CALLLOG")) {
			Intent dbIntent = new Intent("delete_action");
			sendBroadcast(dbIntent);
		}

		if (action != null
				&& action.equals("com.phone.action.DIALER")) {
			isShareIntent = intent.getBooleanExtra("is_share_intent", false);
			share_type = intent.getStringExtra("share_type");
			share_text = intent.getStringExtra("share_text");
			share_path = intent.getStringExtra("share_path");
		}

		Logger.info(TAG, "intent action " + action + " intent data type "
				+ intent.getData() + " " + intent.getType());

		super.onNewIntent(intent);
		// setIntent comes last so that onStart and the tab handlers read the new intent through
		// getIntent.
		setIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing page makes the next tab click or toCallLogTab always rebuild the view after the
		// activity returns.
		page = -1;
		// The status notification appears only when the app is in the background, nothing is
		// missed and the user did not quit.
		if (app.isAppInBackground() && NotificationHelper.missedCallCount == 0 && NotificationHelper.missedMessageCount == 0 && !prefProviderWrapper.getBoolean("has_been_quit", false)) {
			NotificationHelper.getInstance(this).showStatusNotification(getClass().getName());
		}
		Logger.info(TAG, "On Stop!");
	}

	/**
	 * Built with this activity; onDestroy removes all its pending callbacks and messages.
	 */
	public Handler handler = new EmiSipHomeHandler(this);

	private BroadcastReceiver regStateReceiver = new HomeActionReceiver(this);

	@Override
	protected void onDestroy() {
		// Cleanup happens after super.onDestroy. unregisterReceiver throws
		// IllegalArgumentException when the receiver is not registered, so it is wrapped and
		// ignored. The observers are set to null so that they are not unregistered twice.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		Logger.info(TAG, "On destroy");
		if (activiness != null) {
			activiness.saveCount();
		}
		// The search list is static, so clearing it here lets the same search text be counted
		// again in the next instance.
		if (searchTextList != null) {
			searchTextList.clear();
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		try {
			unregisterReceiver(regStateReceiver);
		} catch (Exception e) {

		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		ImageLoader.getInstance().clearCache();
		if (updateIntent != null) {
			stopService(updateIntent);
		}
		if (sipServicePolling != null)
			sipServicePolling.stop();

		if (mObserver != null) {
			getContentResolver()
					.unregisterContentObserver(mObserver);
			mObserver = null;
		}
		// unregister the listener
		if (mCallLogObserver != null) {
			getContentResolver().unregisterContentObserver(mCallLogObserver);
			mCallLogObserver = null;
		}

		// Cancels queued requests tagged with this class's tag, which includes the version check,
		// before cancelling the rest.
		app.cancelRequests(TAG);
		app.getUiManager();
		AppActivityManager.popActivity(this);
		app.cancelAllRequests();
		Logger.setFileLogging(false);
	}

	/**
	 * Both observers deliver change callbacks on the main thread through a Handler created with
	 * the activity.
	 */
	public ContentObserver mObserver = new ContactChangeObserver(this, new Handler());

	// observes call log changes
	private ContentObserver mCallLogObserver = new CallLogChangeObserver(this, new Handler());

	/**
	 * 判断当前设备是否添加了快捷方式
	 * 
	 * @return true 已添加, false 没添加
	 */
	public boolean isAddShortCut() {
		if (Build.MODEL.startsWith("Lenovo")
				&& Build.VERSION.SDK_INT >= 19
				|| Build.BRAND.startsWith("")) {
			return true;
		}
		// Starts at true, so a device where no launcher provider authority is found counts as
		// already having the shortcut. The launcher2 favorites are queried first for a row titled
		// app_name. If that returns no cursor, the provider guarded by READ_SETTINGS is queried,
		// and a null cursor there gives false.
		boolean isInstallShortcut = true;
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr
				.query(Uri
						.parse("content://" + "com.android.launcher2.settings"
								+ "/favorites?notify=true"), new String[] {
						"title", "iconResource" }, "title=?",
						new String[] { getString(R.string.app_name) }, null);
		if (cursor != null) {
			isInstallShortcut = cursor.getCount() > 0;
			cursor.close();
		} else {
			String authority = getAuthorityFromPermission(this,
					"com.android.launcher.permission.READ_SETTINGS");
			if (authority == null) {
				Logger.info(TAG, "authority == null");
			} else {
				cursor = cr
						.query(Uri.parse("content://"
								+ authority
								+ "/favorites?notify=true"), new String[] {
								"title", "iconResource" }, "title=?",
								new String[] { getString(R.string.app_name) },
								null);
				if (cursor != null) {
					isInstallShortcut = cursor.getCount() > 0;
					cursor.close();
				} else {
					isInstallShortcut = false;
				}
			}
		}
		return isInstallShortcut;
	}

	/**
	 * Scans the providers of every installed package and returns the authority of the first one
	 * whose read or write permission equals the argument; the package list order decides ties, and
	 * no match gives null.
	 */
	private String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null) {
			return null;
		}
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission)) {
							return provider.authority;
						}
						if (permission.equals(provider.writePermission)) {
							return provider.authority;
						}
					}
				}
			}
		}
		return null;
	}

	public void addShortCut() {
		// 添加快捷方式
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		// 快捷方式的标题
		String title = getString(R.string.app_name);
		// 快捷方式的图标
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.wo_emicall);
		// Extended provinces swap the title and icon; an extended province matching none of the
		// three branches keeps the default name and icon. duplicate false asks the launcher not to
		// add a second copy, and the shortcut opens SplashActivity.
		if(ServerUtils.isExtendedProvince(this)) {
			if(ServerUtils.isJtlProvince(this)) {
				title = getString(R.string.app_name_jtl);
				// 快捷方式的图标
				icon = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.wo_emicall_jtl);
			}else if(ServerUtils.isSzdjProvince(this)){
				title = getString(R.string.app_name_szdj);
				// 快捷方式的图标
				icon = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.wo_emicall_szdj);
			}else if(ServerUtils.isTzsyyProvince(this)){
				title = getString(R.string.app_name_tzsyy);
				// 快捷方式的图标
				icon = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.wo_emicall_tzsyy);
			}
		}

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		// 快捷方式的动作
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClass(this, SplashActivity.class);

		// 快捷方式信息
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 广播通知桌面铺设快捷方式
		sendBroadcast(shortcut);
		// The hint toast is shown only on SDK 10 or the named model; other devices get no visible
		// confirmation.
		if (Build.VERSION.SDK_INT == 10 || Build.MODEL.equals("Coolpad 9976A")) {
			Toast.makeText(
					this,
					String.format(getResources().getString(
							R.string.add_shortcut_hint), getResources()
							.getString(R.string.app_name)), Toast.LENGTH_LONG)
					.show();
		}
		Logger.info(TAG, "" + Build.MODEL + ""
				+ Build.VERSION.RELEASE + " SDK_INT " + Build.VERSION.SDK_INT);
	}

	/**
	 * The SIP service starts on a separate SipServiceStarter thread named "StartSip", so onCreate
	 * does not wait for it.
	 */
	final void startSipService() {
		SipServiceStarter sipServiceStarter = new SipServiceStarter(this,
				"StartSip");
		sipServiceStarter.start();
	}

	public boolean isCheckVersion = false;

	int versionToast = 0;

	int versionCode2;

	String versionName = "";

	String versionInWeb = "";

	String versionInForce;

	SipProfile account = null;

	final void checkVersion() {
		// The flag blocks overlapping checks. It is reset only when no account exists; after the
		// request is queued it stays set here.
		if (isCheckVersion) {
			return;
		}
		isCheckVersion = true;
		Cursor cursor = app.getContentResolver().query(SipProfile.ACCOUNT_URI,
				DBProvider.ACCOUNT_PROJECTION, null, null, null);
		// Only the first account row is used; an empty table leaves account null and aborts the
		// check.
		if (cursor != null) {
			if (cursor.moveToFirst())
				account = new SipProfile(cursor);
			cursor.close();
		}
		if (account == null) {
			isCheckVersion = false;
			return;
		}
		try {
			// 软件更新
			versionToast = prefProviderWrapper.getInt("version_toast", 0);
			// 用户可选:版本号
			versionCode2 = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			// 软件更新提示：软件版本名
			versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			// A stored version_toast of 0 means never set, so it falls back to the installed
			// versionCode.
			if (versionToast == 0)
				versionToast = versionCode2;
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		String url = WebUrlManager.getInstance().getVersionsUrl();
		if (ServerUtils.isExtendedProvince(this)) {
			url += ""
					+ new PreferenceStore(this).getString(
							"province",
							"Jiangsu");
		}
		// Method 0 is Volley's GET. The request is tagged with this class's tag so that onDestroy
		// can cancel it.
		com.android.volley.toolbox.StringRequest req = new com.android.volley.toolbox.StringRequest(
				0,
				url, new VersionCheckListener(this),
				new VersionCheckErrorListener(this));
		app.addToQueue(req, TAG);
	}

	boolean hasNewVersion = false;
	public ViewPager vp_guide_container;

	/**
	 * Requires settingFrag to be non-null; InitViewPager creates it and hideFragments never sets
	 * it to null. The hint shows the installed versionName next to versionInWeb.
	 */
	final void updateVersionSetting() {
		if (hasNewVersion) {

			settingFrag.showVersionHint(this.versionName, versionInWeb);
			iv_new_version.setVisibility(View.VISIBLE);
		} else {
			settingFrag.hideVersionHint();
			iv_new_version.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 1 without uploading when offline. Only a result of 0 resets the counters and records
	 * the upload time, so any failure is retried on the next onResume.
	 */
	public final class UploadStatsTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected final Integer doInBackground(Void... params) {
			if (DBHelper.getInstance().isNetworkConnected(getApplicationContext())) {
				return WebService.getInstance().uploadActiviness(activiness);
			}
			return 1;
		}

		@Override
		protected final void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				activiness.resetAllCount();
				activiness.saveUploadTime();
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(TAG, "onActivityResult");
		// A successful share result is passed back to the caller and this activity finishes.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_SHARE_CONTENT) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Skipping super means FragmentActivity saves no fragment state, so a recreated activity
	 * rebuilds its fragments through InitViewPager instead of restoring them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public static void increaseForeground() {
		if (null != activiness) {
			activiness.increaseForeground();
		}
	}

	private static ArrayList<String> searchTextList = new ArrayList<String>();

	/**
	 * Each distinct search text counts once per list lifetime; for example, "abc", "abc", "abd"
	 * adds two searches. The list is cleared in onDestroy.
	 */
	static void increaseSearch(String searchText) {
		if (null != activiness && null != searchTextList
				&& !searchTextList.contains(searchText)) {
			searchTextList.add(searchText);
			activiness.increaseSearch();
		}
	}

	static void increaseDetail() {
		if (null != activiness) {
			activiness.increaseDetail();
		}
	}

	final void increaseCFragment() {
		if (null != activiness) {
			activiness.increaseCFragment();
		}
	}

	static void increaseCheckIn() {
		if (null != activiness) {
			activiness.increaseCheckIn();
		}
	}

	static void increaseCallCenter() {
		if (null != activiness) {
			activiness.increaseCallCenter();
		}
	}

	/**
	 * Replaces the static counter object on every onCreate; init loads its stored state.
	 */
	private void initActiviness() {
		activiness = new Activiness(this);
		activiness.init();
	}

	// show number prompt
	final void showNumPrompt() {
		// The unread count arrives as a string. "0" hides the badge, 1 to 98 show the number at
		// size 12, and 99 or more show "99+" at size 9, so 99 itself already reads "99+". A
		// non-numeric string makes parseInt throw.
		String smsNum = DBHelper.getInstance().getUnreadCount(this);
		NotificationHelper.getInstance(this).refreshBadge(this);
		Logger.info(TAG, "showNumPrompt(), ...smsNum:" + smsNum);
		if (smsNum.equals("0")) {
			txt_tip.setVisibility(View.GONE);
		} else {
			txt_tip.setVisibility(View.VISIBLE);
			if (Integer.parseInt(smsNum) < 99) {
				txt_tip.setTextSize(12);
				txt_tip.setText(smsNum);
			} else {
				txt_tip.setTextSize(9);
				txt_tip.setText("99" + "+");
			}
		}

	}

	@Override
	public void attach() {
		// Only the radio states are resynced; on pages 0, 2, 3 and 4 the visibility of the call
		// button and the other tabs is left as it was, and page -1 changes nothing.
		if (page == 0) {
			tab_calllog.setVisibility(View.VISIBLE);
			tab_dialer.setVisibility(View.GONE);
			calllogTab.setChecked(false);
			dialerTab.setChecked(false);
			contatctTab.setChecked(false);
			applicationTab.setChecked(false);
			messageTab.setChecked(true);
			meTab.setChecked(false);
		} else if (page == 1) {
			tab_calllog.setVisibility(View.VISIBLE);
			tab_dialer.setVisibility(View.GONE);
			ivCall.setVisibility(View.GONE);
			rlMessage.setVisibility(View.VISIBLE);
			rlContacts.setVisibility(View.VISIBLE);
			applicationTab.setVisibility(View.VISIBLE);
			rlMe.setVisibility(View.VISIBLE);
			calllogTab.setChecked(false);
			dialerTab.setChecked(false);
			contatctTab.setChecked(true);
			applicationTab.setChecked(false);
			messageTab.setChecked(false);
			meTab.setChecked(false);
		} else if (page == 2) {
			tab_calllog.setVisibility(View.GONE);
			tab_dialer.setVisibility(View.VISIBLE);
			dialerTab.setChecked(true);
			contatctTab.setChecked(false);
			applicationTab.setChecked(false);
			messageTab.setChecked(false);
			meTab.setChecked(false);

		} else if (page == 3) {
			tab_calllog.setVisibility(View.VISIBLE);
			tab_dialer.setVisibility(View.GONE);
			calllogTab.setChecked(false);
			dialerTab.setChecked(false);
			contatctTab.setChecked(false);
			applicationTab.setChecked(true);
			messageTab.setChecked(false);
			meTab.setChecked(false);
		} else if (page == 4) {
			tab_calllog.setVisibility(View.VISIBLE);
			tab_dialer.setVisibility(View.GONE);
			calllogTab.setChecked(false);
			dialerTab.setChecked(false);
			contatctTab.setChecked(false);
			applicationTab.setChecked(false);
			messageTab.setChecked(false);
			meTab.setChecked(true);
		}
	}

	public void operate() {

	}

	/**
	 * 关闭引导页
	 */
	public void closeCallGuide() {
		// Storing false makes isCallGuide return false, so the guide is not shown on later
		// launches.
		vp_guide_container.setVisibility(View.GONE);
		UserSession.getInstance().getPreferenceStore().put("EMI_CALL_GUIDE", false);
	}

	/**
	 * 是否启动引导页.
	 */
	public boolean isCallGuide() {
		// Defaults to true, so the guide shows on the first launch until it is closed.
		return UserSession.getInstance().getPreferenceStore().getBoolean("EMI_CALL_GUIDE", true);
	}

	/**
	 * Holds the activity only through a WeakReference, so a pager that outlives it does not keep
	 * it in memory. The pages are drawable names built by checkData.
	 */
	public static class GuideAdapter extends PagerAdapter implements View.OnClickListener {

		private WeakReference<EmiSipHome> mContext;

		private List<String> mObjects;

		private LayoutInflater mInflater;

		/**
		 * Maps Build.MANUFACTURER to the name fragment used in drawable names; OPPO maps to
		 * "oppo", and any unmapped maker uses "other".
		 */
		public static final Map<String, String> MANUFACTURER = new HashMap<String, String>();

		static {
			MANUFACTURER.put("", "");
			MANUFACTURER.put("", "");
			MANUFACTURER.put("", "");
			MANUFACTURER.put("OPPO", "oppo");
		}

		public GuideAdapter(EmiSipHome context) {
			this.mContext = new WeakReference<>(context);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mObjects = new ArrayList<String>();
			checkData(mObjects);
		}

		/**
		 * 根据厂商初始化引导图片列表.
		 */
		private void checkData(List<String> list) {
			// Always builds four pages. For example, OPPO gives call_level_1, call_level_oppo_2,
			// call_level_oppo_3 and call_level_oppo_4, and an unmapped maker gives call_level_1
			// followed by call_level_other_2 to 4.
			String manufacturer = Build.MANUFACTURER;
			Logger.info(TAG, "manufacturer:" + manufacturer);
			if (!TextUtils.isEmpty(manufacturer) && MANUFACTURER.get(manufacturer) != null) {
				manufacturer = MANUFACTURER.get(manufacturer);
			} else {
				manufacturer = "other";
			}
			Logger.info(TAG, "manufacturer changed:" + manufacturer);
			list.add("call_level_" + 1);
			for (int i = 2; i <= 4; i++) {
				list.add("call_level_" + manufacturer + "_" + i);
			}
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page loads its image by drawable name through ImageLoader, and its close button
			// routes to onClick; the view itself is returned as the page key.
			View v = mInflater.inflate(R.layout.guide_image, container, false);
			String resRouteName = mObjects.get(position);
			ImageView img = (ImageView) v.findViewById(R.id.guide_image);
			ImageView closeImg = (ImageView) v.findViewById(R.id.guide_close);
			ImageLoader.getInstance().displayImage(resRouteName, img, "drawable");
			closeImg.setOnClickListener(this);
			container.addView(v, 0);
			return v;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the inflated view as the
			// key.
			return arg0 == arg1;
		}

		@Override
		public void onClick(View view) {
			// The activity may already be collected, in which case the click does nothing.
			if (mContext.get() != null) {
				mContext.get().closeCallGuide();
			}
		}

	}
}
