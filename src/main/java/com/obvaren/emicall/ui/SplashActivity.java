/*
 * Startup screen that starts the SIP service and then sends the user on: to the first-run guide,
 * to account registration, to the dialer, or to a contact picker when the app was opened by a
 * share. onCreate reads the share data, registers account and exit receivers, and on a later run
 * starts SplashSipStartThread, unless SIP already runs with a profile, in which case it moves on
 * at once. After that, onSipStartFinished and a 5 second timer that calls onSplashTimeout both
 * lead into checkAccountSetup and launchDialer, and launchDialer leads into openContactPicker for
 * shares. The first of these that hands off cancels loginTimer and unregisters the receivers.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.SipProfile;
import com.obvaren.emicall.db.DBProvider;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.service.NotificationHelper;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.ui.wizards.RegCodeActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.utils.ServerStatusHelper;
import com.obvaren.emicall.utils.ServerUtils;

import java.util.Timer;

public class SplashActivity extends BaseActivity {

	/**
	 * Profile last read by checkAccountStatus; being static, it is shared by every SplashActivity
	 * instance.
	 */
	static SipProfile currentSipProfile = null;
	private RelativeLayout splashLayout;
	private ImageView logoImage;
	private ImageView backgroundImage;
	PreferenceStore preferences;
	/**
	 * Read once in onCreate from "namsip_first_run" (default true); while true, no SIP start
	 * thread is launched and checkAccountSetup never sends the user to registration.
	 */
	boolean isFirstRun;
	// share pics or text

	boolean isShareIntent;
	/**
	 * The share fields are filled only for ACTION_SEND launches and are null otherwise; each is
	 * passed as an extra to whichever screen comes next.
	 */
	String shareType;
	String sharePath;
	String shareText;

	/**
	 * Makes the account count in checkAccountSetup run at most once per activity instance, even
	 * when both the SIP start and the timeout call it.
	 */
	boolean setupChecked = false;

	/**
	 * One-shot timer for SplashStartTask; it is created in onResume, and onPause and every
	 * hand-off path cancel it and set it back to null.
	 */
	Timer loginTimer = null;

	/**
	 * Both receivers are registered in onCreate; launchDialer and openContactPicker unregister
	 * them and set them to null, so later unregister calls check for null first.
	 */
	private BroadcastReceiver accountReceiver = new SplashStatusReceiver(this);
	private BroadcastReceiver exitReceiver = new SplashExitReceiver(this);

	// Opens the dialer once the current account shows an online or offline status icon
	static void checkAccountStatus(SplashActivity activity) {
		// The assignment also refreshes the shared static profile; nothing happens when no profile
		// exists, and a share launch never reaches the dialer from here.
		if ((currentSipProfile = WebUrlManager.getInstance().getProfile()) != null) {
			ServerStatusHelper.StatusInfo status = ServerStatusHelper.getAccountStatus(activity, currentSipProfile.accountId);
			if ((status.iconRes == R.drawable.ico_status_on
					|| status.iconRes == R.drawable.ico_status_off) && !activity.isShareIntent) {
				activity.launchDialer();
			}
		}
	}

	/**
	 * Builds a SipProfile from the first row of the accounts table, or returns null when the query
	 * gives no cursor or no rows; the cursor is closed either way.
	 */
	static SipProfile loadFirstProfile(SplashActivity activity) {
		SipProfile profile = null;
		Cursor cursor = activity.getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				profile = new SipProfile(cursor);
			}
			cursor.close();
		}
		return profile;
	}

	// Without any configured account, the registration screen is opened (once)
	static void checkAccountSetup(SplashActivity activity) {
		// This flag is written on every call, before the one-time check below and whatever its
		// outcome.
		activity.preferences.put("has_already_setup", true);
		if (!activity.setupChecked) {
			// Only the row count matters, so only the id column is requested; a null cursor counts
			// as zero accounts.
			Cursor cursor = activity.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{"id"}, null, null, null);
			int count;
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			} else {
				count = 0;
			}
			// On first run the guide screen is shown instead, so an empty account table leads to
			// registration only from the second launch on.
			if (count == 0 && !activity.isFirstRun) {
				// Cancelled so the pending timeout cannot also act on this activity after it hands
				// off to registration.
				if (activity.loginTimer != null) {
					activity.loginTimer.cancel();
					activity.loginTimer = null;
				}
				Intent intent = new Intent();
				intent.setClass(activity, RegCodeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				// The share data goes along to the next screen, so the share can still be finished
				// after registering.
				intent.putExtra("is_share_intent", activity.isShareIntent);
				intent.putExtra("share_type", activity.shareType);
				intent.putExtra("share_text", activity.shareText);
				intent.putExtra("share_path", activity.sharePath);
				activity.startActivity(intent);
				activity.finish();
			}
			// Set even when accounts exist, so every later call returns at once.
			activity.setupChecked = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EmiCallAgent ecAgent = EmiCallAgent.getInstance();

		ecAgent.init(app);

		Intent launchIntent = getIntent();

		// Only a single ACTION_SEND item is read, as one EXTRA_STREAM URI plus optional text; any
		// other action clears all share fields.
		if( launchIntent.getAction().equals( Intent.ACTION_SEND )){
			// can not support to multi image share for the moment
			isShareIntent = true;
			Uri oneUri = (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			Logger.info("SplashActivity", "uri " + oneUri);
			shareType = launchIntent.getType();
			sharePath = resolveSharePath(oneUri);
			shareText = launchIntent.getStringExtra(Intent.EXTRA_TEXT);
			String shareTitle = launchIntent.getStringExtra(Intent.EXTRA_SUBJECT);
			Logger.info("SplashActivity", "uri " + oneUri + " share_type "
					+ shareType + " share_path " + sharePath + " share_text " + shareText + " title " + shareTitle);
			
			// For a shared link with a subject, the subject is joined in front with no separator,
			// e.g. subject "News" and text "http…" give "Newshttp…"; plain text or an empty
			// subject is left as is.
			if (shareTitle != null && shareText != null)
			{
				if (!TextUtils.isEmpty(shareTitle) && shareText.startsWith("http")) {
					shareText = shareTitle + shareText;
				}
			}
		}
		else
		{
			isShareIntent = false;
			shareType = null;
			sharePath = null;
			shareText = null;
		}

		preferences = new PreferenceStore(this);
		Logger.setLevel(preferences.getLogLevel());

		// The first-run flag decides below whether SIP is started and whether the guide screen
		// opens.
		isFirstRun = preferences.getBoolean("namsip_first_run", true);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.splash);
		if(DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		splashLayout = (RelativeLayout) findViewById(R.id.rl_splash_layout);

		logoImage    = (ImageView) findViewById(R.id.splash_logo);
		logoImage.setImageResource(R.drawable.app_logo_icon);

		backgroundImage = (ImageView) findViewById(R.id.bg);
		backgroundImage.setBackgroundResource(R.drawable.splash_background);

		Logger.info("SplashActivity", "On create!");

		/*  
		 * 针对定制省份，修改开机logo
		 */
		
		int id = ServerUtils.getProvinceIndex(this);
		// Only province indices above 27 change the branding; the same index picks the name from
		// province_list and the caption from default_company_list, so both arrays need at least
		// id+1 entries. A name matching none of the three keeps the default logo but still shows
		// the caption.
		if(id > 27){
			String valueArray[] = getResources().getStringArray(R.array.province_list);
			if(valueArray[id].equalsIgnoreCase("Jtl")){
				logoImage.setImageResource(R.drawable.app_logo_icon_jtl);
			} else if(valueArray[id].equalsIgnoreCase("Szdj")){
				logoImage.setImageResource(R.drawable.app_logo_icon_szdj);
			} else if(valueArray[id].equalsIgnoreCase("Tzsyy")){
				logoImage.setImageResource(R.drawable.app_logo_icon_tzsyy);
			}
			TextView text_compamy = (TextView)findViewById(R.id.loading_company);
			text_compamy.setVisibility(View.VISIBLE);
			String companyValueArray[] = getResources().getStringArray(R.array.default_company_list);
			text_compamy.setText(companyValueArray[id]);
		}

		// Prepare to start sip service
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.service.ACCOUNT_STATUS_CHANGED");
		intentFilter.addAction("emicall_parse_action");
		intentFilter.addAction("load_web_group_contact");
		intentFilter.addAction("delete data");
		// Registered before the SIP start thread runs, so status broadcasts sent during that start
		// can reach this screen.
		registerReceiver(accountReceiver, intentFilter);

		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("exit_application");
		registerReceiver(exitReceiver, exitFilter);

		// SIP is started when the service is down or no profile is loaded yet, but not on first
		// run, when only the guide opens. With SIP up and a profile present the screen moves on at
		// once; a share opens the picker only when web contacts have finished loading, and
		// otherwise waits for the timeout.
		if(!app.isSipActive() || WebUrlManager.getInstance().getProfile() == null) {
			if(!isFirstRun) {
				preferences.put("has_been_quit", false);
				new SplashSipStartThread(SplashActivity.this, "StartSip").start();
			}
		} else {
			if(isShareIntent){  
				if(WebContactInfo.getInstance().getLoadFinished()){
					openContactPicker();
				}
			}else {
				launchDialer();
			}
		}

		// The splash is not finished here; it stays under the guide screen, which also receives
		// the share data.
		if(isFirstRun) {
			if ( loginTimer != null) {
				loginTimer.cancel();
				loginTimer = null;
			}
			preferences.commit();
			preferences.put("namsip_first_run", false);
			Intent guideActivityIntent = new Intent(this, GuideViewActivity.class);
			guideActivityIntent.putExtra("splash", "splash");
			guideActivityIntent.putExtra("is_share_intent", isShareIntent);
			guideActivityIntent.putExtra("share_type", shareType);
			guideActivityIntent.putExtra("share_text", shareText);
			guideActivityIntent.putExtra("share_path", sharePath);
			guideActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(guideActivityIntent);

		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);

		// Replacing the stored intent matters because launchDialer reads getIntent() to choose
		// between the plain dialer and a call.
		setIntent(intent);

		Logger.info("SplashActivity", "On onNewIntent! " + 		intent.getAction() +
				" " +                  intent.getData() +
				" " +                  intent.getType() +
				"  " + String.valueOf(intent.getParcelableExtra(Intent.EXTRA_STREAM)) );

		if(intent.getAction().equals(Intent.ACTION_SEND)){
			isShareIntent = true;
			Uri oneUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			shareType = intent.getType();
			sharePath = resolveSharePath(oneUri);
			shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
			Logger.info("SplashActivity", "uri " + oneUri + " share_type "
					+ shareType + " share_path " + sharePath + " share_text " + shareText);

			// A share that arrives while SIP is not ready is only stored; the timeout later sends
			// it through launchDialer to the picker.
			if(app.isSipActive() && WebUrlManager.getInstance().getProfile() != null){ 


				if(WebContactInfo.getInstance().getLoadFinished()){
					openContactPicker();
				}
			}
		} else {
			isShareIntent = false;
			shareType = null;
			sharePath = null;
			shareText = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("SplashActivity", "On Start!");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("SplashActivity", "On resume!");


		// The null check keeps repeated resumes from stacking timers; since onPause clears the
		// timer, every resume restarts the full wait.
		if ( loginTimer == null) {
			Logger.info("SplashActivity","set Login Timer!");
			loginTimer = new Timer();

			SplashStartTask  loginTask = new SplashStartTask(this);

			// Fires once after 5000 ms on the Timer's own thread, which is why onSplashTimeout
			// posts its work with runOnUiThread.
			loginTimer.schedule(loginTask, 5000);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back leads on to the dialer only when a current profile exists; without one,
		// onBackPressed below does nothing, so the key has no effect.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(EmiCallApplication.getCurrentSipProfile() != null)
			{
				launchDialer();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// can't go back
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Logger.info("SplashActivity", "On Destroy");
		// SplashSipStartThread started the SIP service for this screen: it no longer needs it
		Intent unregister = new Intent("com.service.ACTION_DEFER_OUTGOING_UNREGISTER");
		unregister.putExtra("outgoing_activity", new ComponentName(this, SplashActivity.class));
		sendBroadcast(unregister);
		// Unregistering may throw when the receiver was never registered, and that exception is
		// swallowed; receivers already released by launchDialer or openContactPicker are null and
		// skipped.
		if(accountReceiver != null)
		{
			try{
				unregisterReceiver(accountReceiver);
			} catch (Exception e) {
				// do nothing
			}
		}
		if(exitReceiver != null)
		{
			try{
				unregisterReceiver(exitReceiver);
			} catch (Exception e) {
				// do nothing
			}
		}
		// Resource id 0 clears the drawables, so the splash images are released along with the
		// activity.
		if(backgroundImage != null)
		{
			backgroundImage.setBackgroundResource(0);
			backgroundImage = null;
		}
		if(logoImage != null)
		{
			logoImage.setImageResource(0);
			logoImage.setBackgroundResource(0);
			logoImage = null;
		}
		if(splashLayout != null)
		{
			splashLayout.setBackgroundResource(0);
			splashLayout = null;
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		Logger.info("SplashActivity", "On Pause");		
		// Cancelling here keeps the timeout from firing while another screen, such as the guide,
		// registration or dialer, is on top.
		if ( loginTimer != null) {
			loginTimer.cancel();
			loginTimer = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		Logger.info("SplashActivity", "On Stop");
	}

	final void  launchDialer() {
		// Without a current profile nothing happens and the splash stays, waiting for a later
		// trigger.
		if((EmiCallApplication.getCurrentSipProfile() != null)) {

			// A share never reaches the dialer; it goes to the contact picker instead.
			if(isShareIntent){
				openContactPicker();
			}else {
				if ( loginTimer != null) {
					loginTimer.cancel();
					loginTimer = null;
				}
				Intent intent = new Intent("com.phone.action.DIALER");

				// DIAL, VIEW and CALL launches, and any launch whose data is a tel URI, become a
				// call intent with the same data, dial set and no history; e.g. a VIEW intent with
				// data tel:123 is forwarded as com.phone.action.CALL with tel:123. Every other
				// launch opens the dialer plainly.
				if( getIntent().getAction().equals("android.intent.action.DIAL")){

					intent.setAction("com.phone.action.CALL");
					intent.putExtra("dial", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.setData(getIntent().getData());
				}
				else if( getIntent().getAction().equals("android.intent.action.VIEW")){
					intent.setAction("com.phone.action.CALL");
					intent.putExtra("dial", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.setData(getIntent().getData());
				}
				else if( getIntent().getAction().equals("android.intent.action.CALL")){
					intent.setAction("com.phone.action.CALL");				
					intent.putExtra("dial", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.setData(getIntent().getData());
				}
				else
					if( getIntent().getData() != null &&	
					"tel".equals( getIntent().getData().getScheme() )
					) {					
						intent.setAction("com.phone.action.CALL");					
						intent.putExtra("dial", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setData(getIntent().getData());

					}

				// After the next screen starts, the receivers are released and set to null so
				// onDestroy skips them, and the splash finishes.
				startActivity(intent);
				if(accountReceiver != null)
				{
					try{
						unregisterReceiver(accountReceiver);
					} catch (Exception e) {

					}
				}
				accountReceiver = null;
				if(exitReceiver != null)
				{
					try{
						unregisterReceiver(exitReceiver);
					} catch (Exception e) {

					}
				}

				exitReceiver = null;
				this.finish();
			}
		}
	}

	final void   openContactPicker(){
		// Same precondition as launchDialer: without a current profile nothing is opened.
		if((EmiCallApplication.getCurrentSipProfile() != null)) {
			if ( loginTimer != null) {
				loginTimer.cancel();
				loginTimer = null;
			}

			Intent intent = new Intent(this, ChooseContactsActivity.class);
			intent.putExtra("is_share_intent", isShareIntent);
			intent.putExtra("share_type", shareType);
			intent.putExtra("share_text", shareText);
			intent.putExtra("share_path", sharePath);
			// Request code 0 ties the result to onActivityResult, which finishes the splash; this
			// method itself leaves the splash open under the picker.
			startActivityForResult(intent, 0);

			if(accountReceiver != null) {
				try{
					unregisterReceiver(accountReceiver);
				} catch (Exception e) {}
			}
			accountReceiver = null;
			if(exitReceiver != null) {
				try{
					unregisterReceiver(exitReceiver);
				} catch (Exception e) {}
			}
			exitReceiver = null;
		}
	}

	// Called by SplashSipStartThread once the SIP service has been asked to start
	final void onSipStartFinished() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Posted to the UI thread because the call comes from the start thread, and
				// checkAccountSetup queries data, starts screens and may finish this activity.
				checkAccountSetup(SplashActivity.this);
			}
		});
	}

	// Called by SplashStartTask when no account broadcast has moved the screen on
	final void onSplashTimeout() {
		runOnUiThread(new Runnable() {
			public void run() {
				checkAccountSetup(SplashActivity.this);
				// checkAccountSetup may already have opened registration and finished this
				// activity; this check stops a second hand-off to the dialer.
				if (!isFinishing()) {
					launchDialer();
				}
			}
		});
	}

	private String resolveSharePath(Uri uri) {

		// Null means no stream was shared; URIs under the excluded gallery provider path also give
		// no local path.
		if(uri == null){
			return null;
		} 

		if(uri.toString().contains("content://com.google.android.gallery3d.provider/picasa/")){
			return null;
		}


		String sharedPath = null;
		
		// A URI with no scheme is taken as a path already, content URIs are looked up through the
		// resolver, file URIs give their path, and any other scheme gives null.
		if(uri.getScheme() == null){
			sharedPath = uri.toString();
		}else if(uri.getScheme().toString().compareTo("content") == 0){
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			if( cursor != null){
				if(cursor.moveToFirst()){
					// A provider without the media DATA column, or with a null value,
					// gives no path.
					int id = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					sharedPath = id >= 0 ? cursor.getString(id) : null;
					// Paths outside /storage and /mnt get a /mnt prefix, e.g. "/sdcard/a.jpg"
					// becomes "/mnt/sdcard/a.jpg", while "/storage/emulated/0/a.jpg" is kept.
					if (sharedPath != null && !sharedPath.startsWith("/storage")
							&& !sharedPath.startsWith("/mnt")) {
						sharedPath = "/mnt" + sharedPath;
					}
				}

				cursor.close();
			}

		}else if(uri.getScheme().compareTo("file") == 0) {
			sharedPath = uri.getPath();
		}

		return sharedPath;
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Logger.info("SplashActivity", "onActivityResult");
		// Only a successful return from the contact picker (request 0) ends the splash; a
		// cancelled pick leaves it showing.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 0 )) {

			NotificationHelper callService= app.getCallService();
			// The status notification is shown only when there are no missed calls and no missed
			// messages.
			if(NotificationHelper.missedCallCount==0 && NotificationHelper.missedMessageCount ==0)
				callService.showStatusNotification(getClass().getName());
			// RESULT_OK is passed on to any caller that started the splash for a result.
			setResult(Activity.RESULT_OK);
			this.finish();
		}
	}

}
