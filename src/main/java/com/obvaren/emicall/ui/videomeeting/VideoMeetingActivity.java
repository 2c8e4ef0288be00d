/*
 * Hosts a video meeting screen on top of a native video library. onCreate swaps a placeholder view
 * for an LmiDeviceManagerView whose render, resize, release and touch callbacks are forwarded to
 * mibevoApplication. It also initializes the library with a copied CA bundle and reads the room
 * key and guest name from the launching intent. The first onResume starts the guest login with
 * those values. Accelerometer and magnetic readings are turned into one of four orientation codes
 * for the library, and taps above the bottom toolbar queue message 6 or 7 on uiHandler depending
 * on toolbarState. Contacts returned from a picker receive a meeting invitation as P2P messages.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.VideoMeetingData;
import com.obvaren.emicall.service.EmiCallAgent;
import com.obvaren.emicall.utils.AppLog;
import com.obvaren.emicall.utils.BuildXmlUtils;
import com.obvaren.emicall.utils.JsonOperations;
import com.obvaren.emicall.utils.UserSession;
import com.obvaren.emicall.widgets.LoadingDialog;
import com.mibevo.LmiDeviceManager.LmiDeviceManagerView;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 视频会议界面
 */
public class VideoMeetingActivity extends Activity implements
		LmiDeviceManagerView.a, SensorEventListener {

	private static boolean sIsInitialized = false;
	public static boolean sMeetingActive = false;
	/**
	 * Gates c(): Render is called only while this is true, and teardown clears it so late view
	 * callbacks draw nothing.
	 */
	private boolean renderEnabled = false;
	private boolean initialized = false;
	/**
	 * onPause moves isVideoActive into this flag and clears isVideoActive.
	 */
	private boolean wasVideoActive = false;
	private boolean isVideoActive = false;
	private SensorManager sensorManager;
	private LmiDeviceManagerView deviceManagerView;
	/**
	 * getOrientation reports radians; for example pi/4 radians times this factor gives 45 degrees.
	 */
	final float RAD_TO_DEG = (float) (180.0f / Math.PI);
	/**
	 * onSensorChanged writes these same four codes 0 to 3 as literals rather than through these
	 * names.
	 */
	final int ROTATION_0 = 0;
	final int ROTATION_90 = 1;
	final int ROTATION_180 = 2;
	final int ROTATION_270 = 3;
	/**
	 * Last code passed to SetOrientation. It starts at -1, so the first code produced by any tilt
	 * branch always differs and is sent.
	 */
	private int orientation;
	private float[] accelerometerValues = new float[3];
	private float[] magneticValues = new float[3];
	/**
	 * Sized 16 so getRotationMatrix fills them in 4x4 form, which getOrientation also accepts.
	 */
	private float[] rotationMatrix = new float[16];
	private float[] inclinationMatrix = new float[16];
	private float[] orientationAngles = new float[3];
	LinearLayout bottomOperateLayout;
	private RelativeLayout addPersonsLayout;
	private RelativeLayout microphoneLayout;
	private RelativeLayout volumeLayout;
	private RelativeLayout videoShootSwitchLayout;
	private RelativeLayout videoLayout;
	private RelativeLayout videoCallOffLayout;
	private Button addPersonsButton;
	private Button shootSwitchButton;
	private Button callOffButton;
	private ToggleButton microphoneToggle;
	private ToggleButton volumeToggle;
	private ToggleButton videoToggle;
	TranslateAnimation showAnimation;
	TranslateAnimation hideAnimation;
	int displayMode = 1;
	/**
	 * Holds "open" or "close"; the touch handlers compare it to pick which toolbar message to
	 * queue.
	 */
	String toolbarState = "open";
	LoadingDialog progressDialog = null;
	int pendingCount = 1;
	/**
	 * Read once in onCreate and compared with the toolbar height to tell whether a touch lands
	 * above the toolbar.
	 */
	private int screenHeight;
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	MibevoSampleApplication mibevoApplication;
	EmiCallApplication emiCallApplication;
	/**
	 * Stays empty unless the intent carries a roomKey extra, and it is passed to the guest login
	 * either way.
	 */
	String roomKey = "";
	int joinAttempts = 0;
	private String guestName = "guest";
	String serverStatus = "";
	/**
	 * Host passed as the server address to the guest login request in onResume.
	 */
	String videoServerHost = "video.meeting.example";
	String meetingUrl = "";
	/**
	 * Makes the guest login in onResume run once per activity instance, not on every return to the
	 * foreground.
	 */
	private boolean firstResume = true;
	/**
	 * Created only when onCreate finds a connected network, so it may be null; onDestroy cancels
	 * it.
	 */
	TimerTask hideToolbarTask = null;

	AudioManager audioManager = null;
	boolean audioReady = false;
	boolean cameraReady = false;

	/**
	 * onPause unregisters and nulls this receiver, and onResume recreates it when null, so each
	 * resume registers exactly one instance.
	 */
	private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

	Handler uiHandler = new UiHandler(this);

	private View.OnTouchListener touchListener = new ToolbarTouchListener(this);

	private View.OnClickListener clickListener = new ButtonClickListener(this);

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new ToggleCheckListener(this);

	private boolean toolbarEnabled = true;

	// Portal requests run as background tasks and report back through uiHandler.
	void startPortalQuery(String value) {
		new PortalQueryTask(this.uiHandler).execute(new String[] { value });
	}

	void startPortalSession(String first, String second) {
		PortalSessionTask.PortalSessionArgs args = new PortalSessionTask.PortalSessionArgs(first, second, this);
		new PortalSessionTask(this.uiHandler).execute(new PortalSessionTask.PortalSessionArgs[] { args });
	}

	void startGuestSession(String first, String second, String third) {
		GuestSessionTask.GuestSessionArgs args = new GuestSessionTask.GuestSessionArgs(first, second, third, this);
		new GuestSessionTask(this.uiHandler).execute(new GuestSessionTask.GuestSessionArgs[] { args });
	}

	void startPortalUpdate(String first, String second) {
		PortalUpdateTask.PortalUpdateArgs args = new PortalUpdateTask.PortalUpdateArgs(first, second);
		new PortalUpdateTask(this.uiHandler).execute(new PortalUpdateTask.PortalUpdateArgs[] { args });
	}

	void startPortalCommand(String value) {
		new PortalCommandTask(this.uiHandler).execute(new String[] { value });
	}

	// Routes audio to the speaker at full media volume.
	void setupSpeakerAudio() {
		// Mode 0 with the speakerphone on, then stream 3 is set to its own maximum with flag 0, so
		// no volume UI is shown.
		this.audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		this.audioManager.setMode(0);
		this.audioManager.setSpeakerphoneOn(true);
		int maxVolume = this.audioManager.getStreamMaxVolume(3);
		AppLog.info("VideoMeetingActivity", "max volume:" + maxVolume);
		this.audioManager.setStreamVolume(3, maxVolume, 0);
	}

	void startPortalStatus() {
		new PortalStatusTask(this.uiHandler).execute(new Void[0]);
	}

	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("VideoMeetingActivity", "onCreate!");
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this precedes the
		// layout.
		requestWindowFeature(1);

		this.emiCallApplication = ((EmiCallApplication) getApplication());
		this.mibevoApplication = new MibevoSampleApplication(this.uiHandler,
				this.emiCallApplication);

		getWindow().setFlags(1536, 1536);

		setContentView(R.layout.video_chat_activity);

		this.deviceManagerView = new LmiDeviceManagerView(this, this);

		// The layout's placeholder is removed, and the device view is inserted at the same child
		// index so it keeps the placeholder's place among its siblings.
		View view = findViewById(R.id.glsurfaceview);
		ViewGroup parent = (ViewGroup) view.getParent();
		int viewIndex = parent.indexOfChild(view);
		parent.removeView(view);
		parent.addView(this.deviceManagerView, viewIndex);

		this.bottomOperateLayout = ((LinearLayout) findViewById(R.id.ll_bottom_operate));
		this.addPersonsLayout = ((RelativeLayout) findViewById(R.id.rl_add_video_meeting_persons));
		this.addPersonsLayout.setOnTouchListener(this.touchListener);
		this.microphoneLayout = ((RelativeLayout) findViewById(R.id.rl_microphone));
		this.microphoneLayout.setOnTouchListener(this.touchListener);
		this.volumeLayout = ((RelativeLayout) findViewById(R.id.rl_video_volume));
		this.volumeLayout.setOnTouchListener(this.touchListener);
		this.videoShootSwitchLayout = ((RelativeLayout) findViewById(R.id.rl_video_shoot_swith));
		this.videoShootSwitchLayout.setOnTouchListener(this.touchListener);
		this.videoLayout = ((RelativeLayout) findViewById(R.id.rl_video));
		this.videoLayout.setOnTouchListener(this.touchListener);
		this.videoCallOffLayout = ((RelativeLayout) findViewById(R.id.rl_video_call_off));
		this.videoCallOffLayout.setOnTouchListener(this.touchListener);

		this.addPersonsButton = ((Button) findViewById(R.id.btn_add_video_meeting_persons));
		this.addPersonsButton.setOnClickListener(this.clickListener);
		this.microphoneToggle = ((ToggleButton) findViewById(R.id.iv_microphone));
		this.microphoneToggle.setOnCheckedChangeListener(this.checkedChangeListener);
		this.volumeToggle = ((ToggleButton) findViewById(R.id.iv_video_volume));
		this.volumeToggle.setOnCheckedChangeListener(this.checkedChangeListener);
		this.shootSwitchButton = ((Button) findViewById(R.id.btn_video_shoot_swith));
		this.shootSwitchButton
				.setOnClickListener(this.clickListener);
		this.videoToggle = ((ToggleButton) findViewById(R.id.iv_video));
		this.videoToggle.setOnCheckedChangeListener(this.checkedChangeListener);
		this.callOffButton = ((Button) findViewById(R.id.btn_video_call_off));
		this.callOffButton.setOnClickListener(this.clickListener);
		// Each bar gets a black background at alpha 51 out of 255, about 20% opacity, so video
		// shows through the controls.
		this.bottomOperateLayout.setBackgroundColor(Color.parseColor("#000000"));
		this.bottomOperateLayout.getBackground().setAlpha(51);
		this.addPersonsLayout.setBackgroundColor(Color.parseColor("#000000"));
		this.addPersonsLayout.getBackground().setAlpha(51);
		this.microphoneLayout.setBackgroundColor(Color.parseColor("#000000"));
		this.microphoneLayout.getBackground().setAlpha(51);
		this.volumeLayout.setBackgroundColor(Color.parseColor("#000000"));
		this.volumeLayout.getBackground().setAlpha(51);
		this.videoShootSwitchLayout
				.setBackgroundColor(Color.parseColor("#000000"));
		this.videoShootSwitchLayout.getBackground().setAlpha(51);
		this.videoLayout.setBackgroundColor(Color.parseColor("#000000"));
		this.videoLayout.getBackground().setAlpha(51);
		this.videoCallOffLayout.setBackgroundColor(Color.parseColor("#000000"));
		this.videoCallOffLayout.getBackground().setAlpha(51);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenHeight = dm.heightPixels;
		this.displayMode = 1;

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Returns null if copying fails; that null is still handed to the library initialization
		// below.
		String caBundlePath = copyCaCertificates();
		setMaxVolumes();
		this.orientation = -1;
		// Library setup, the progress dialog, the intent extras and the hide task are handled only
		// with a connected network. Otherwise roomKey stays empty and guestName stays "guest", yet
		// onResume still sends the login with them.
		if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected())) {
			// A false result is only logged; the calls after it run regardless.
			if (!this.mibevoApplication.a(caBundlePath, this)) {
				AppLog.info("VideoMeetingActivity", "Initialization Failed!\n");
			}
			this.mibevoApplication.HideToolBar(false);
			this.mibevoApplication.SetEchoCancellation(true);

			this.progressDialog = new LoadingDialog(
					this,
					getResources().getString(
							R.string.video_meeting_join_in_progress));
			this.progressDialog.setCancelable(true);
			this.progressDialog.show();
			
			Intent intent = getIntent();
			if (intent.hasExtra("roomKey")) {
				this.roomKey = intent.getStringExtra("roomKey");
				AppLog.info("VideoMeetingActivity",
						"roomKey:" + this.roomKey);
			}
			if (intent.hasExtra("guestName")) {
				this.guestName = intent.getStringExtra("guestName");
				AppLog.info("VideoMeetingActivity",
						"guestName:" + this.guestName);
			}
			this.hideToolbarTask = new ToolbarHideTask(this);
		} else {
			AppLog.info("VideoMeetingActivity", "Network Unavailable!\n");
		}
	}

	/**
	 * Called in onCreate before the library initialization call, setting speaker and microphone to
	 * the same fixed level.
	 */
	final void setMaxVolumes() {
		this.mibevoApplication.SetSpeakerVolume(65534);
		this.mibevoApplication.SetMicrophoneVolume(65534);
	}

	protected void onStart() {
		super.onStart();
		AppLog.info("VideoMeetingActivity", "onStart");
	}

	protected void onPause() {
		super.onPause();
		AppLog.info("VideoMeetingActivity", "onPause Begin");
		// The null check and reset pair with onResume so the receiver is never unregistered twice.
		if (this.networkReceiver != null) {
			unregisterReceiver(this.networkReceiver);
			this.networkReceiver = null;
		}
		if (this.deviceManagerView != null) {
			this.deviceManagerView.onPause();
		}
		com.mibevo.LmiDeviceManager.a.a();
		// Remembers whether video was active before the pause and clears the live flag, since all
		// video streams are disabled just below.
		if (this.isVideoActive) {
			this.wasVideoActive = true;
			this.isVideoActive = false;
		} else {
			this.wasVideoActive = false;
		}
		this.mibevoApplication.DisableAllVideoStreams();
		boolean finishing = isFinishing();
		// sensorManager is assigned in onResume, which always runs before onPause.
		this.sensorManager.unregisterListener(this);

		AppLog.debug("VideoMeetingActivity", "onPause End");
	}

	public void onDestroy() {
		super.onDestroy();
		AppLog.info("VideoMeetingActivity", "onDestroy!");
		
		// Cancelling stops any pending hide run from touching views after destruction.
		if(this.hideToolbarTask != null) {
			this.hideToolbarTask.cancel();
			this.hideToolbarTask = null;
		}

		// Cleared before the library call so a render callback arriving during teardown skips
		// Render.
		this.renderEnabled = false;
		this.mibevoApplication.a();
		if (this.audioManager != null) {
			this.audioManager = null;
		}
	}

	public void onResume() {
		AppLog.info("VideoMeetingActivity", "onResume start");

		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		// Listens for connectivity broadcasts while in the foreground; onPause removes the
		// registration.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		if (this.networkReceiver == null) {
			this.networkReceiver = new NetworkChangeReceiver(this);
		}
		registerReceiver(this.networkReceiver, intentFilter);

		if (this.deviceManagerView != null) {
			this.deviceManagerView.onResume();
		}
		this.sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
		// These are the two sensor types onSensorChanged accepts: type 1 fills accelerometerValues
		// and type 2 fills magneticValues.
		Sensor sa = this.sensorManager.getDefaultSensor(1);
		Sensor sm = this.sensorManager.getDefaultSensor(2);
		this.sensorManager.registerListener(this, sa, 0);
		this.sensorManager.registerListener(this, sm, 0);

		// Undoes DisableAllVideoStreams from onPause.
		this.mibevoApplication.EnableAllVideoStreams();

		if (this.firstResume == true) {
			AppLog.info("VideoMeetingActivity", "logInAsGuestRequest");
			// The login task carries the host, room key, guest name and this activity; the result
			// arrives through uiHandler.
			new LoginAsGuestTask(this.uiHandler)
					.execute(new LoginAsGuestTask.LoginAsGuestArgs[] { new LoginAsGuestTask.LoginAsGuestArgs(
							this.videoServerHost, this.roomKey, this.guestName,
							this) });
			this.firstResume = false;
		}
		AppLog.info("VideoMeetingActivity", "onResume end");

	}

	public void onBackPressed() {
		super.onBackPressed();
		AppLog.info("VideoMeetingActivity", "onBackPressed()");

		// Rendering is switched off before the same library call that onDestroy makes.
		this.renderEnabled = false;
		this.mibevoApplication.a();
		finish();
	}

	final void enableRendering() {
		this.renderEnabled = true;
	}

	final void disableRendering() {
		this.renderEnabled = false;
	}

	/**
	 * Called by the device view for each frame; while renderEnabled is false the frame is skipped.
	 */
	public final void c() {
		if (this.renderEnabled) {
			this.mibevoApplication.Render();
		}
	}

	/**
	 * Forwards the view's new size so the library can match its output to the surface.
	 */
	public final void a(int width, int height) {
		AppLog.info("VideoMeetingActivity", "LmiDeviceManagerViewResize");
		this.mibevoApplication.Resize(width, height);
	}

	public final void d() {
		AppLog.info("VideoMeetingActivity", "LmiDeviceManagerViewRenderRelease");
		this.mibevoApplication.RenderRelease();
	}

	/**
	 * Only touch-down (action 0) at or above the toolbar's top edge toggles it. With screenHeight
	 * 1920 and a 160-pixel toolbar, y up to 1760 toggles. Both pending toolbar messages are
	 * removed first, so only one toggle is queued. sendMessage only queues the message, so
	 * toolbarState cannot change between the two checks and at most one branch runs.
	 */
	public final void a(int type, int touchAction, int y) {
		AppLog.info("VideoMeetingActivity", "LmiDeviceManagerViewTouchEvent id :"
				+ type);
		if (touchAction == 0) {
			int height = this.bottomOperateLayout.getHeight();
			if (y <= this.screenHeight - height) {
				if (this.toolbarState.equals("open")) {
					this.uiHandler.removeMessages(7);
					this.uiHandler.removeMessages(6);
					Message msg = this.uiHandler.obtainMessage();
					msg.what = 7;
					this.uiHandler.sendMessage(msg);
				}
				if (this.toolbarState.equals("close")) {
					this.uiHandler.removeMessages(7);
					this.uiHandler.removeMessages(6);
					Message msg = this.uiHandler.obtainMessage();
					msg.what = 6;
					this.uiHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Required by SensorEventListener; accuracy changes do not affect the orientation code.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		int tmpOrientation = this.orientation;
		int sensorType = event.sensor.getType();
		float[] vals = null;
		// Only the two registered sensor types are stored; any other event is ignored.
		if (sensorType == 1) {
			vals = this.accelerometerValues;
		} else if (sensorType == 2) {
			vals = this.magneticValues;
		} else {
			return;
		}
		for (int i = 0; i < 3; i++) {
			vals[i] = event.values[i];
		}
		// When the stored readings cannot yield a rotation matrix, the event is dropped and the
		// current orientation kept.
		Boolean b = Boolean.valueOf(SensorManager.getRotationMatrix(
				this.rotationMatrix, this.inclinationMatrix,
				this.accelerometerValues, this.magneticValues));
		if (b.booleanValue()) {
			SensorManager.getOrientation(this.rotationMatrix,
					this.orientationAngles);
		} else {
			return;
		}
		// A value of 1 here means the hardware keyboard is exposed, which shifts the code each
		// tilt maps to.
		boolean isHardKeyboardOpen = getResources().getConfiguration().hardKeyboardHidden == 1;
		int tmpAngle;
		int sideFlag;
		if (isHardKeyboardOpen) {
			tmpAngle = 2;
			sideFlag = 3;
		} else {
			tmpAngle = 3;
			sideFlag = 1;
		}

		// The angles are truncated to whole degrees. Pitch is tested before roll, and a device
		// lying near flat (all within 45 degrees) keeps its previous code.
		int pitch = (int) (this.orientationAngles[1] * this.RAD_TO_DEG);
		int roll = (int) (this.orientationAngles[2] * this.RAD_TO_DEG);
		// For example, pitch -60 gives code 0 without a keyboard and 2 with one; pitch 60 gives 1
		// or 3.
		if (pitch < -45) {
			if (isHardKeyboardOpen)
				tmpOrientation = 2;
			else
				tmpOrientation = 0;
		} else if (pitch > 45) {
			tmpOrientation = sideFlag;
		} else if ((roll < -45) && (roll > -135)) {
			if (isHardKeyboardOpen)
				tmpOrientation = 0;
			else
				tmpOrientation = tmpAngle;
		} else if ((roll > 45) && (roll < 135)) {
			if (isHardKeyboardOpen)
				tmpOrientation = 1;
			else {
				tmpOrientation = 2;
			}

		}

		// The library is told only when the code changes, not on every sensor event.
		if (tmpOrientation != this.orientation) {
			this.orientation = tmpOrientation;
			this.mibevoApplication.SetOrientation(tmpOrientation);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		int height = bottomOperateLayout.getHeight();
		AppLog.info("VideoMeetingActivity", "onTouchEvent--ACTION_DOWN y:" + y);
		AppLog.info("VideoMeetingActivity", "onTouchEvent--ACTION_DOWN y:" + height);
		AppLog.info("VideoMeetingActivity", "onTouchEvent--ACTION_DOWN y:" + this.screenHeight);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            // Same toggle as the device view's touch callback, but a down event strictly inside
            // the toolbar area goes to the superclass without toggling. The boundary row still
            // toggles in both paths.
            if(y > this.screenHeight - height) {
            	return super.onTouchEvent(event);
            }else{
            	AppLog.info("VideoMeetingActivity", "onTouchEvent--ACTION_DOWN");
    			if (this.toolbarState.equals("open")) {
    				this.uiHandler.removeMessages(7);
    				this.uiHandler.removeMessages(6);
    				Message msg = this.uiHandler.obtainMessage();
    				msg.what = 7;
    				this.uiHandler.sendMessage(msg);
    			}
    			if (this.toolbarState.equals("close")) {
    				this.uiHandler.removeMessages(7);
    				this.uiHandler.removeMessages(6);
    				Message msg = this.uiHandler.obtainMessage();
    				msg.what = 6;
    				this.uiHandler.sendMessage(msg);
    			}
            }
			break;
		case MotionEvent.ACTION_MOVE:
			AppLog.info("VideoMeetingActivity", "onTouchEvent--ACTION_MOVE");
			break;
		case MotionEvent.ACTION_UP:
			AppLog.info("VideoMeetingActivity", "onTouchEvent--ACTION_UP");
		}
		return super.onTouchEvent(event);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.debug("VideoMeetingActivity", "in onConfigurationChanged");
	}

	private void sendReserveInvites(List<String> dataList) {
		AppLog.info("VideoMeetingActivity", "dealReserveVideoChat");
		String reserves = "";
		// The room key from the intent is used as the room URL in the invitation.
		String roomURL = this.roomKey;
		UserSession.getInstance();
		ContactItem userContact = UserSession.getCurrentContact();
		
		// Integer.parseInt throws if the enterprise id is not decimal; "255", for example, is
		// formatted as "000000ff". The millisecond suffix makes each invitation id differ.
		String id = WebUrlManager.getInstance().getUserName() + "_"
				+ String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId())) + "_videoconf_" + System.currentTimeMillis();

		// This adds the user's own number to the caller's list before the receiver string is
		// built.
		dataList.add(userContact.number);
		String receivers = "";
        // Numbers are joined with commas and the trailing comma is then removed, so
        // ["101","102","100"] becomes "101,102,100".
        for (String ext : dataList) {
            receivers += ext + ",";
        }
        if(receivers.endsWith(",")) {
            receivers = receivers.substring(0, receivers.length() - 1);
        }
        
        if(userContact != null) {
            reserves = userContact.displayname+getResources().getString(R.string.has_reserved_video_meeting);
       }
       String time = System.currentTimeMillis() + "";
       VideoMeetingData videoData = new VideoMeetingData(id, roomURL, time, reserves, receivers);
       String reservedContent = JsonOperations.buildVideoMeetingJson(videoData);
       
       // Only numbers found in ContactCache are sent to, and an entry equal to the user's mobile
       // is skipped. Each message goes to that contact's number suffixed with the same hex
       // enterprise id.
       for (String toExt : dataList) {
    	   ContactItem item = ContactCache.getInstance().getContactByNumber(toExt);
    	   if(item != null) {
    		   if(!toExt.equals(userContact.mobile)) {
	    		   AppLog.info("VideoMeetingActivity", "send p2p msg to video chat");
	    		   String sender = WebUrlManager.getInstance().getUserName() + "_"
		    				+ String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
		           String to = item.number + "_"
		    				+ String.format("%08x", Integer.parseInt(WebUrlManager.getInstance().getEnterpriseId()));
		            AppLog.info("VideoMeetingActivity", "processReserve :sender:" + sender + " to: " + to + " roomURL:" + "");
		            EmiCallAgent.getInstance().sendMessage2(
		            BuildXmlUtils.buildP2PMessageXml(reservedContent, sender, to, "1", "102", null, null, null, emiCallApplication.isReceiptState()), to);
    	   		}
    	   }
       }

		// Shown once after the loop, whatever number of messages were sent.
		Toast.makeText(this,
				getResources().getString(R.string.video_invite_has_sended),
				Toast.LENGTH_SHORT).show();
	}


	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		AppLog.info("VideoMeetingActivity", "resultCode ：" + resultCode);
		// A cancelled picker or an empty result sends nothing.
		if (resultCode == RESULT_OK && data != null) {
			// Any request code is accepted; the picked numbers arrive as a serializable list under
			// the "sender" extra.
			List<String> dataList = (ArrayList<String>) data
					.getSerializableExtra("sender");
			sendReserveInvites(dataList);
		}
	}

	/**
	 * Copies the raw CA bundle resource to ca-certificates.crt in app storage on each creation and
	 * returns its path. Any exception during the copy yields null.
	 */
	private String copyCaCertificates() {
		String caBundlePath = null;
		try {
			InputStream caCertificatesStream = getResources().openRawResource(
					R.raw.ca_certificates);
			File appDirectory = null;
			try {
				File filesDir = this.getFilesDir();
				String appDirectoryName = null;
				// If getFilesDir returns null, new File(null) below throws NullPointerException,
				// and the catch falls back to a private "marina" directory.
				if (filesDir != null) {
					appDirectoryName = filesDir.toString() + "/";
					AppLog.debug("VideoMeetingActivity",
							"file directory = " + appDirectoryName);
				} else {
					AppLog.error("VideoMeetingActivity",
							"Something went wrong, filesDir is null");
				}

				appDirectory = new File(appDirectoryName);
			} catch (Exception e1) {
				appDirectory = getDir("marina", Context.MODE_PRIVATE);
			}

			File caCertificatesCrt = new File(appDirectory,
					"ca-certificates.crt");

			FileOutputStream caCertificatesOutputStream = new FileOutputStream(
					caCertificatesCrt);
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buf = new byte[1024];
			int len;
			while ((len = caCertificatesStream.read(buf)) != -1) {
				caCertificatesOutputStream.write(buf, 0, len);
			}
			caCertificatesStream.close();
			caCertificatesOutputStream.close();
			caBundlePath = caCertificatesCrt.getPath();
		} catch (Exception e) {
			return (String) null;
		}

		return caBundlePath;
	}
}
