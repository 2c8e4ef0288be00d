/*
 * Runs the screen where a user sets up an enterprise ring, either as server-synthesised speech
 * built from typed or default text with a chosen speaker, or as a voice recording with a
 * one-minute limit. Server calls go onto the application's request queue under the tag
 * "EnterpriseRingsActivity", and separate listener, watcher, handler, thread and timer classes
 * drive the screen; each gets this activity and shares its package-visible fields. Background work
 * reports back through messageHandler with numbered messages. onCreate must run before anything
 * else touches the views or ringPlayer, and onDestroy cancels tagged requests, releases the player
 * and unregisters both receivers.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.EmiCallApplication;
import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.cache.contact.ContactCache;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.ui.adapters.ContactAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore;
import com.obvaren.emicall.widgets.HorizontalListView;
import com.obvaren.emicall.widgets.LoadingDialog;
import com.obvaren.emicall.widgets.ResizeLinearLayout;
import com.obvaren.emicall.widgets.VoiceRecordButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EnterpriseRingsActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance; onRecord clears it when a recording starts, and
	 * startRecordRingsPlay hands it to VoicePlayer as the play path.
	 */
	static String recordFileName = null;

	/**
	 * Fires on the recordTimer thread once the one-minute limit set in onRecord passes; it sends
	 * message 52 to the UI handler and sets recordEnabled back to true.
	 */
	private final class MaxTimeTask extends TimerTask {
		private MaxTimeTask() {
		}

		@Override
		public final void run() {
			Logger.info("EnterpriseRingsActivity",
					"TimerTask MAX_TIME");
			final Message httpChangeMsg =
					messageHandler.obtainMessage(52);
			messageHandler.sendMessage(httpChangeMsg);
			recordEnabled = true;
		}
	}

	private ImageView backButton;

	private TextView titleView;

	private LinearLayout baRingsLayout;
	TextView statusText;
	ImageView playButton;
	LinearLayout okButton;
	TextView okTextView;
	EditText ringTextInput; // et_ad_rings_input

	TextView menSpeakerView;
	TextView womenSpeakerView;
	ImageView menSpeakerDot;
	ImageView womenSpeakerDot;
	/**
	 * Speaker name sent with make requests; onCreate replaces it with the stored "rings_speaker"
	 * value when one exists.
	 */
	String speaker = "xiaoyan";

	private Button addReceptionButton;
	private TextView deleteReceptionView;
	private HorizontalListView receptionListView;
	ContactAdapter receptionAdapter;
	/**
	 * Each listener, watcher and thread class below is built with this activity and reads or
	 * writes these fields directly, so renaming or retyping one affects them.
	 */
	LoadingDialog progressDialog;

	PreferenceStore settings;
	private MediaPlayer defaultPlayer;
	private String defaultRingText = "";

	/**
	 * lastSpeaker and lastInputText hold the speaker and text of the last made ring; applyRings
	 * compares against them to decide whether it must make a new ring or can only save.
	 */
	String lastSpeaker = "";
	String defaultSpeaker = "xiaoyan";
	String savedRingText = "";
	String testedFileName = "enterprise_rings_tested.wav";
	String savedFileName = "enterprise_rings_saved.wav";
	MediaPlayer ringPlayer = null;
	/**
	 * onCreate creates this directory with mkdirs when it does not exist yet.
	 */
	String ringsDir =
			ExternalStoragePaths.getExternalStoragePath()
					+ "EmiCall/rings/";
	String recordDir =
			ExternalStoragePaths.getExternalStoragePath()
					+ "EmiCall/record/";
	boolean recordingFlag = false;
	String lastText = null;
	String lastPath = null;
	private boolean loading = false;
	LoadingDialog applyDialog = null;

	ArrayList<ContactItem> receptionList =
			new ArrayList<ContactItem>();
	private ArrayList<ContactItem> selectedReceptions;

	/**
	 * ContactUpdateTask sends these two codes to messageHandler before and after its background
	 * update.
	 */
	public final int MSG_UPDATE_START = 8;
	public final int MSG_UPDATE_DONE = 9;

	LinearLayout displayRecordOperateLayout;
	LinearLayout testOperateLayout;
	ImageView recordPlayWaveView;
	private RelativeLayout selectModeLayout;
	private ImageView selectModeLine;

	private ImageView selectModeLine1;

	RelativeLayout recordRingsOperateLayout;
	private Button recordRingsOperateButton;
	VoiceRecordButton voiceRecordButton;
	SurfaceView audioWaveSurface;
	TextView recordTipsView;
	TextView talkTimerView;
	private ResizeLinearLayout resizeLayout;
	Button recordDeleteButton;
	TextView recordPlayTimeView;
	String defaultText = "";
	String inputText = "";
	String lastInputText = "";
	boolean defaultMode = false;
	/**
	 * Play state: 0 idle (resetPlayButtons, failed play), 1 making a ring (makeRing2), 2 playing
	 * (play, pauseRing resume), 3 paused (pauseRing).
	 */
	int playState = 0;
	boolean makingRing = false;
	boolean useEnterpriseText = true;
	boolean defaultRingEnabled = false;
	EnterpriseRings enterpriseRings;
	/**
	 * Set in onCreate to "CustomerServiceHotline" or "RingsForeground"; onActivityResult uses it
	 * to choose how picked receptions are applied.
	 */
	String ringsFrom = "CustomerServiceHotline";
	private String ringsTypeExtra = "";
	AlertDialog pendingDialog;
	AlertDialog recordRingsDialog;
	boolean saving = false;
	boolean autoPlay = true;
	boolean recordEnabled = true;
	float recordStartY;
	float recordStartX;
	boolean recordCancelled = false;

	Timer recordTimer = null;
	AnimationDrawable recordPlayAnimation = null;
	boolean recordPlaying = false;
	boolean ready = true;
	ArrayList<String> stringList = new ArrayList<String>();
	/**
	 * onCreate sets "1" for the hotline entry with the default state, "2" for other hotline
	 * entries and "3" for the foreground entry.
	 */
	String ringState = "1";
	LoadingDialog waitingDialog = null;

	private boolean firstRun = true;

	private BroadcastReceiver ringsUpdateReceiver = new RingsStateReceiver(
			this);

	private BroadcastReceiver webContactReceiver =
			new LoadWebContactReceiver(this);

	Handler messageHandler = new RingsHandler(this);

	private TextWatcher textInputWatcher = new RingTextWatcher(this);
	private TextWatcher contentTextWatcher = new SilentTextWatcher(this);

	public View.OnClickListener clickListener =
			new EnterpriseRingsClickListener(this);

	private View.OnFocusChangeListener focusChangeListener =
			new FocusSelectionListener(this);

	private View.OnTouchListener touchListener =
			new TouchSelectionListener(this);

	public View.OnLongClickListener longClickListener =
			new RingsLongClickListener(this);

	/**
	 * Runs the download task at once on a new Timer thread, so it stays off the UI thread; each
	 * call makes its own Timer.
	 */
	void scheduleRingsTask() {
		new Timer().schedule(new RecordRingsDownloadTask(this), 0L);
	}

	Timer pollTimer = null;

	/**
	 * Polls the result of a make / get / apply request (execTime) after a second, on a Timer
	 * thread; the answer comes back as message 2.
	 */
	final void putTimerTask(final String execTime, final String type) {
		// Cancels any earlier poll first, so at most one delayed request is pending through
		// pollTimer.
		cancelTimerTask();
		pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				requestCallcenterSetting(execTime, type);
			}
		}, 1000L);
	}

	final void cancelTimerTask() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	/**
	 * OK is enabled only while the input holds at least one character.
	 */
	final void refreshOkState() {
		okButton.setEnabled(ringTextInput.getText().length() > 0);
	}

	final void finishPlayback() {
		recordingFlag = false;
	}

	final void resetPlayAnimation() {
		recordPlaying = false;
	}

	final void resetRecordTimer() {
		recordTimer = null;
	}

	/**
	 * Only resets the status text; the play icon and playState are left as they are.
	 */
	void stopMakeRingAnim() {
		Logger.info("EnterpriseRingsActivity", "stopMakeRingAnim()...");
		statusText.setText(R.string.enterprise_rings_test);
	}

	/**
	 * Runs contact work on its own thread with the action name "dealReception" and the given
	 * value.
	 */
	void dealReceptionValue(final String value) {
		new ContactListThread(this, "dealReception", value).start();
	}

	/**
	 * value is sent with the request and, together with extra, also handed to both listeners, so
	 * they know which request the answer belongs to; the tag lets onDestroy cancel it.
	 */
	void requestCallcenterSetting(final String value, final String extra) {
		final ApplyRingsRequest settingRequest =
				new ApplyRingsRequest(
						EnterpriseRingsActivity.this,
						WebUrlManager.getInstance().getCallCenterResultUrl(),
						new CallCenterResponseListener(
								EnterpriseRingsActivity.this, value, extra),
						new CallCenterErrorListener(
								EnterpriseRingsActivity.this, value, extra),
						value);
		app.addToQueue(settingRequest,
				"EnterpriseRingsActivity");
	}

	/**
	 * Builds a new dialog on every call and rebinds audioWaveSurface, talkTimerView,
	 * recordTipsView and voiceRecordButton to its views, replacing any earlier ones.
	 */
	void showRecordRingsDialog() {
		Logger.info("EnterpriseRingsActivity", "showRecordRingsDialog...");
		recordRingsDialog = new AlertDialog.Builder(this,
				R.style.MyDialogStyle).create();
		final View view = LayoutInflater.from(this).inflate(
				R.layout.record_rings_dialog, null);
		((Button) view.findViewById(R.id.btn_text_input_operate))
				.setOnClickListener(new ShowTextInputClickListener(this));
		audioWaveSurface = (SurfaceView) view.findViewById(R.id.audioWiveSurfaceView);
		talkTimerView = (TextView) view.findViewById(R.id.iv_talk_timer);
		recordTipsView = (TextView) view.findViewById(R.id.tv_tips_record);
		voiceRecordButton = (VoiceRecordButton) view.findViewById(R.id.bt_record);
		voiceRecordButton.setTimer(talkTimerView);
		voiceRecordButton.setOnLongClickListener(longClickListener);
		voiceRecordButton.setOnFinishedRecordListener(new RecordFinishListener(this));
		voiceRecordButton.setOnTouchListener(new RecordTouchListener(this));
		// The window attributes and content are set only after show(), because an AlertDialog
		// builds its window content when shown, and setContentView then replaces the default alert
		// layout with the record layout.
		recordRingsDialog.show();
		// Stretch the dialog over the full screen width at the bottom
		final Display defaultDisplay = getWindowManager().getDefaultDisplay();
		final WindowManager.LayoutParams attributes =
				recordRingsDialog.getWindow().getAttributes();
		attributes.width = defaultDisplay.getWidth();
		recordRingsDialog.getWindow().setAttributes(attributes);
		final Window window = recordRingsDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		recordRingsDialog.setContentView(view);
	}

	/**
	 * Plays the last recording through the VoicePlayer singleton and starts a looping wave
	 * animation; an animation still running is stopped and restarted so it begins again from its
	 * first frame.
	 */
	void startRecordRingsPlay() {
		Logger.info("EnterpriseRingsActivity",
				"startRecordRingsPlay mFileName:" + recordFileName);
		final Intent intent = new Intent(this, VoicePlayer.class);
		intent.putExtra("play_state_str", "play_noplay");
		intent.putExtra("play_name_str", "");
		intent.putExtra("play_path_str", recordFileName);
		intent.putExtra("is_to_play_after_downing", false);
		VoicePlayer.getInstance(this).onCommand2(intent);
		recordPlayWaveView.setBackgroundResource(R.anim.animation_record_rings_sound);
		recordPlayAnimation = (AnimationDrawable) recordPlayWaveView.getBackground();
		recordPlayAnimation.setOneShot(false);
		if (recordPlayAnimation.isRunning()) {
			recordPlayAnimation.stop();
		}
		recordPlayAnimation.start();
		recordPlaying = true;
		recordPlayTimeView.setTextColor(Color.parseColor("#18aeed"));
	}

	/**
	 * Toggles ringPlayer. resetPlayButtons first sets state 0 and the pause icon; a playing player
	 * is then paused (state 3, pause icon kept), otherwise it is started (state 2, play icon,
	 * "playing" status). The player must already hold a prepared source.
	 */
	void pauseRing() {
		Logger.info("EnterpriseRingsActivity", "pauseRing()...");
		resetPlayButtons();
		if (ringPlayer.isPlaying()) {
			ringPlayer.pause();
			playState = 3;
			playButton.setImageResource(R.drawable.enterprise_rings_pause_btn);
			statusText.setText(R.string.enterprise_rings_test);
		} else {
			ringPlayer.start();
			playState = 2;
			playButton.setImageResource(R.drawable.enterprise_rings_play_btn);
			statusText.setText(R.string.enterprise_rings_playing);
		}
	}

	/**
	 * Example in text mode: "Hello" with speaker "xiaoyan", both equal to the last made ring, only
	 * saves via requestRingSave; change either and makeRing2 makes the ring first. Empty text
	 * shows a toast and opens no dialog.
	 */
	void applyRings() {
		if (useEnterpriseText) {
			inputText = ringTextInput.getText().toString();
			if (inputText.equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.ad_rings_input_toast),
						Toast.LENGTH_SHORT).show();
			} else {
				applyDialog = new LoadingDialog(this,
						getResources().getString(
								R.string.enterprise_rings_apply_in_progress));
				applyDialog.show();
				// Unchanged text and speaker only need saving, otherwise the ring is made first
				if (inputText.equals(lastInputText) && speaker.equals(lastSpeaker)) {
					requestRingSave();
				} else {
					makingRing = true;
					makeRing2(inputText, speaker, "make");
				}
			}
		} else {
			applyDialog = new LoadingDialog(this,
					getResources().getString(
							R.string.enterprise_rings_apply_in_progress));
			applyDialog.show();
			// defaultText has its tabs stripped here, the same way makeRing2 strips them before
			// sending.
			if (speaker.equals(lastSpeaker)
					&& defaultText.replaceAll("\\t", "").equals(lastInputText)) {
				requestRingSave();
			} else {
				makingRing = true;
				makeRing2(defaultText, speaker, "make");
			}
		}
	}

	void scheduleDelayedRingsTask() {
		// Runs the upload task on a new Timer thread after 100 ms.
		new Timer().schedule(new RecordUploadTask(this), 100L);
	}

	void dealReception() {
		new ReceptionNumbersThread(this, "dealReception").start();
	}

	void scheduleRingsUpdateTask(final String value, final String extra) {
		// Runs the bell task at once on a new Timer thread, passing value and extra through.
		new Timer().schedule(new CallcenterBellTask(this, value, extra), 0L);
	}

	/**
	 * start true begins a recording, false ends it. A start clears the shared file name and flips
	 * recordEnabled; MaxTimeTask is scheduled only when startRecording reports success.
	 */
	void onRecord(final boolean start) {
		if (start) {
			Logger.info("EnterpriseRingsActivity", "onRecord start");
			recordFileName = null;
			recordEnabled = !recordEnabled;
			if (voiceRecordButton.startRecording()) {
				recordCancelled = false;
				recordTimer = new Timer();
				// Stop the recording after one minute at most
				recordTimer.schedule(new MaxTimeTask(), 60000L);
			}
		} else {
			voiceRecordButton.stopRecording();
			Logger.info("EnterpriseRingsActivity",
					"stopRecording(), mFileName:" + recordFileName);
			// When recordCancelled is set the timer is neither cancelled nor cleared here.
			if (recordTimer != null && !recordCancelled) {
				recordTimer.cancel();
				recordTimer = null;
			}
			voiceRecordButton.stopWave();
		}
	}

	/**
	 * Sets the playing state and UI before loading, then loads url synchronously with prepare(),
	 * which blocks the calling thread until the source is ready.
	 */
	void play(final String url) {
		Logger.info("EnterpriseRingsActivity", "play()..., url:" + url);
		playState = 2;
		Logger.info("EnterpriseRingsActivity", "playAnim()...");
		playButton.setImageResource(R.drawable.enterprise_rings_play_btn);
		statusText.setText(R.string.enterprise_rings_playing);
		// reset() first returns the player to its idle state so a new source can be set even after
		// an earlier play.
		try {
			ringPlayer.reset();
			ringPlayer.setDataSource(url);
			ringPlayer.prepare();
			ringPlayer.start();
			ringPlayer.setLooping(false);
			ringPlayer.setOnCompletionListener(new PlaybackCompletionListener2(this));
		} catch (IOException e) {
			Logger.info("EnterpriseRingsActivity", "play()..., IOException:");
			// Without ring info the toast reports a rings error; with ring info it reports a
			// network failure only while SIP is inactive, and otherwise shows nothing. Either way
			// the UI returns to idle.
			if (enterpriseRings == null) {
				Toast.makeText(this,
						getResources().getString(R.string.get_rings_error),
						Toast.LENGTH_SHORT).show();
			} else if (!app.isSipActive()) {
				Toast.makeText(this,
						getResources().getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
			}
			stopPlayback();
			playState = 0;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_rings_activity);
		// Tablets are locked to landscape.
		if (DeviceUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		EmiSipHome.increaseCallCenter();
		Logger.info("EnterpriseRingsActivity",
				"initRingUri()..., enter");
		final File ringsDirectory = new File(ringsDir);

		if (!ringsDirectory.exists()) {
			ringsDirectory.mkdirs();
		}

		app =
				(EmiCallApplication) getApplication();
		Logger.info("EnterpriseRingsActivity", "initCtrol()..., ");
		settings = new PreferenceStore(
				EnterpriseRingsActivity.this);
		ringPlayer =
				new MediaPlayer();
		titleView =
				(TextView) findViewById(R.id.tv_enterprise_rings_title);
		okButton =
				(LinearLayout) findViewById(R.id.enterprise_rings_ok);
		okTextView = (TextView) findViewById(R.id.tv_enterprise_rings_ok);
		okButton.setOnClickListener(clickListener);
		okButton.setEnabled(false);
		ringTextInput =
				(EditText) findViewById(R.id.et_ad_rings_input);
		ringTextInput.setOnFocusChangeListener(focusChangeListener);
		ringTextInput.setOnTouchListener(touchListener);
		ringTextInput.addTextChangedListener(textInputWatcher);
		savedRingText =
				settings.getString("rings_content");
		// Turns a missing stored text into "" so later isEmpty and equals checks see a string.
		if (TextUtils.isEmpty(savedRingText)) {
			savedRingText = "";
		}
		playButton =
				(ImageView) findViewById(R.id.enterprise_rings_play);
		playButton.setOnClickListener(clickListener);
		statusText =
				(TextView) findViewById(R.id.enterprise_rings_status);
		final String tmp = settings.getString(
				"rings_speaker");
		// The stored speaker replaces both the default and the current speaker only when the
		// stored value is not null.
		if (tmp != null) {
			defaultSpeaker =
					settings.getString("rings_speaker");
			speaker = defaultSpeaker;
		}
		addReceptionButton =
				(Button) findViewById(R.id.add_reception);
		addReceptionButton.setOnClickListener(clickListener);
		deleteReceptionView =
				(TextView) findViewById(R.id.delete_reception);
		deleteReceptionView.setOnClickListener(clickListener);
		menSpeakerView =
				(TextView) findViewById(R.id.men_speaker);
		womenSpeakerView =
				(TextView) findViewById(R.id.women_speaker);
		menSpeakerDot =
				(ImageView) findViewById(R.id.men_speaker_dot);
		womenSpeakerDot =
				(ImageView) findViewById(R.id.women_speaker_dot);
		menSpeakerView.setOnClickListener(clickListener);
		womenSpeakerView.setOnClickListener(clickListener);
		backButton =
				(ImageView) findViewById(R.id.btn_enterprise_rings_back);
		backButton.setOnClickListener(clickListener);
		baRingsLayout =
				(LinearLayout) findViewById(R.id.ll_ba_rings);
		Logger.info("EnterpriseRingsActivity", "mSavedRingText "
				+ savedRingText);
		selectModeLayout = (RelativeLayout) findViewById(R.id.rl_select_mode);
		selectModeLayout.setOnClickListener(clickListener);
		selectModeLine = (ImageView) findViewById(R.id.iv_below_select_mode_line);
		selectModeLine1 = (ImageView) findViewById(R.id.iv_below_select_mode_line1);
		recordRingsOperateLayout = (RelativeLayout) findViewById(R.id.rl_display_record_rings_operate);
		resizeLayout = (ResizeLinearLayout) findViewById(R.id.rl_enterprise_rings_layout);
		resizeLayout.setOnResizeListener(new LayoutResizeListener(this));
		recordRingsOperateButton = (Button) findViewById(R.id.btn_display_record_rings_operate);
		recordRingsOperateButton.setOnClickListener(clickListener);
		recordPlayWaveView = (ImageView) findViewById(R.id.iv_record_rings_play_wave);
		recordPlayWaveView.setOnClickListener(clickListener);
		recordPlayTimeView = (TextView) findViewById(R.id.tv_display_record_rings_play_time);
		recordDeleteButton = (Button) findViewById(R.id.btn_record_rings_delete);
		recordDeleteButton.setOnClickListener(clickListener);
		testOperateLayout = (LinearLayout) findViewById(R.id.ll_enterprise_rings_test_operate);
		displayRecordOperateLayout = (LinearLayout) findViewById(R.id.ll_display_record_rings_operate);
		displayRecordOperateLayout.setOnClickListener(clickListener);
		// May be null when the intent carries no "rings_info"; play() checks for that when loading
		// fails.
		enterpriseRings = (EnterpriseRings) getIntent()
				.getSerializableExtra("rings_info");

		// The hotline entry shows the mode selector and picks ringState "1" or "2" from the extra;
		// any other entry hides the selector and uses "3".
		if (getIntent().hasExtra("CustomerServiceHotline")) {
			selectModeLayout.setVisibility(View.VISIBLE);
			selectModeLine.setVisibility(View.VISIBLE);
			selectModeLine1.setVisibility(View.VISIBLE);
			ringsFrom = "CustomerServiceHotline";
			ringsTypeExtra =
					getIntent().getStringExtra(
							"CustomerServiceHotline");

			if (ringsTypeExtra != null && ringsTypeExtra
					.equals(RingsTypeActivity.defaultEnringState)) {
				ringState = "1";
				defaultRingEnabled = true;
			} else {
				defaultRingEnabled = false;
				ringState = "2";
				Logger.info("EnterpriseRingsActivity", "not DEFAULT_ENRING_STATE");
			}
			titleView.setText(getString(
							R.string.ivr_rings));
		} else {
			ringsFrom = "RingsForeground";

			// defaultRingEnabled is set only when the extra matches one of the two known states;
			// otherwise it keeps its false initial value.
			if (getIntent().hasExtra("RingsForeground")) {
				if (getIntent()
						.getStringExtra("RingsForeground")
						.equals(RingsTypeActivity.defaultEnringState)) {
					defaultRingEnabled = true;
				} else if (getIntent()
						.getStringExtra("RingsForeground")
						.equals(RingsTypeActivity.setEnringState)) {
					defaultRingEnabled = false;
				}
			}
			selectModeLayout.setVisibility(View.GONE);
			selectModeLine.setVisibility(View.GONE);
			selectModeLine1.setVisibility(View.GONE);
			ringState = "3";
			titleView.setText(
							getString(
											R.string.enterprise_rings));
		}
		receptionAdapter = new ContactAdapter(
				EnterpriseRingsActivity.this,
				receptionList);
		receptionListView =
				(HorizontalListView) findViewById(R.id.reception_listView);
		receptionListView.setAdapter(receptionAdapter);
		// Only "xiaoyu" highlights the men entry; any other speaker, including the "xiaoyan"
		// default, highlights the women entry.
		if (defaultSpeaker.equals("xiaoyu")) {
			menSpeakerView.setTextColor(getResources().getColor(
							R.color.rings_blue));
			womenSpeakerView.setTextColor(
							getResources().getColor(
											R.color.rings_gray));
			menSpeakerDot.setVisibility(ImageView.VISIBLE);
			womenSpeakerDot.setVisibility(ImageView.INVISIBLE);
		} else {
			menSpeakerView.setTextColor(getResources().getColor(
							R.color.rings_gray));
			womenSpeakerView.setTextColor(
							getResources().getColor(
											R.color.rings_blue));
			menSpeakerDot.setVisibility(ImageView.INVISIBLE);
			womenSpeakerDot.setVisibility(ImageView.VISIBLE);
		}
		// Both receivers registered here are unregistered in onDestroy, so these registrations and
		// those calls must stay paired.
		registerReceiver(
				webContactReceiver, new IntentFilter(
						"load_webcontact"));
		final IntentFilter filter1 = new IntentFilter();
		filter1.addAction(RingsTypeActivity.ringExit);
		filter1
				.addAction("no_record_permission");
		filter1.addAction("play_update_item");
		registerReceiver(ringsUpdateReceiver, filter1);
		Logger.info("EnterpriseRingsActivity", " "
				+ settings.getString("rings_enterprise")
				+ " "
				+ settings.getString("rings_speaker")
				+ " "
				+ settings.getString("rings_content"));
		app =
				(EmiCallApplication) getApplication();
		// Without an active SIP connection the input is left empty, so OK stays disabled from the
		// setEnabled(false) above; otherwise the saved text is preferred over the default text.
		if (!app.isSipActive()) {
			Toast.makeText(
							EnterpriseRingsActivity.this,
							getResources().getString(R.string.net_fail),
							Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(savedRingText)) {
			ringTextInput.setText(defaultText);
		} else {
			ringTextInput.setText(savedRingText);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.info("EnterpriseRingsActivity", "onStart!");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info("EnterpriseRingsActivity",
				"firstRun:" + firstRun);

		// Message 57 is sent only on the first resume; later resumes after onStop skip it.
		if (firstRun) {
			messageHandler.sendEmptyMessage(57);
			firstRun = false;
		}
	}

	/**
	 * Saves the ring without making it again; applyRings calls this when text and speaker match
	 * the last made ring.
	 */
	final void requestRingSave() {
		final TreeApplyRequest saveRequest =
				new TreeApplyRequest(
						EnterpriseRingsActivity.this,
						WebUrlManager
								.getInstance().applyCallcenterUrl(),
						new ApplyResponseListener(
								EnterpriseRingsActivity.this),
						new ApplyErrorListener(
								EnterpriseRingsActivity.this));
		app.addToQueue(saveRequest,
				"EnterpriseRingsActivity");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info("EnterpriseRingsActivity", "onStop()..., ");
		if (defaultPlayer != null) {
			Logger.info("EnterpriseRingsActivity",
					"stopDefault()...");
			resetPlayButtons();

			if (defaultPlayer != null
					&& defaultPlayer.isPlaying()) {
				defaultPlayer.stop();
				defaultPlayer.reset();
			}
		}

		// Stops the preview whenever the screen leaves the foreground.
		if (ringPlayer != null) {
			stopPlayback();
		}
	}

	/**
	 * rings_type is handed to both listeners so they can tell what the make request was for. Tabs
	 * are removed from the text before it is sent, and playState 1 marks making in progress.
	 */
	final void makeRing2(
			final String content, final String ringSpeaker,
			final String rings_type) {
		Logger
				.info(
						"EnterpriseRingsActivity",
						"makeRing()..., text:"
								+ content
								+ ", speaker:"
								+ ringSpeaker);
		playState = 1;
		String text = content.replaceAll("\\t", "");
		Logger.info("EnterpriseRingsActivity",
				"makeRingAnim()...");
		playButton.setImageResource(R.drawable.enterprise_rings_play_btn);
		statusText.setText(
				R.string.enterprise_rings_status);
		final CallcenterBellRequest SpeechRequest =
				new CallcenterBellRequest(
						EnterpriseRingsActivity.this,
						WebUrlManager.getInstance()
								.makeCallcenterBellUrl(),
						new CallcenterBellResponseListener(EnterpriseRingsActivity.this,
								rings_type), new CallcenterBellErrorListener(EnterpriseRingsActivity.this,
								rings_type), text, ringSpeaker);
		app.addToQueue(SpeechRequest,
				"EnterpriseRingsActivity");
	}

	/**
	 * A paused player is not playing, so it is neither stopped nor reset here and keeps its loaded
	 * source.
	 */
	final void stopPlayback() {
		Logger.info("EnterpriseRingsActivity", "stop()...");
		resetPlayButtons();
		if (ringPlayer.isPlaying()) {
			ringPlayer.stop();
			ringPlayer.reset();
		}
	}

	/**
	 * Also re-enables OK, whatever the input holds.
	 */
	final void resetPlayButtons() {
		Logger.info("EnterpriseRingsActivity", "stopAnim()...");
		okButton.setEnabled(true);
		playState = 0;
		playButton.setImageResource(R.drawable.enterprise_rings_pause_btn);
		statusText.setText(
				R.string.enterprise_rings_test);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending handler messages are removed first, so queued work cannot run against this
		// finished activity.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
		unregisterReceiver(webContactReceiver);
		playButton.setImageResource(0);

		if ((applyDialog != null) && applyDialog.isShowing()) {
			applyDialog.dismiss();
		}

		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
		// Cancels every queued request made under this activity's tag, including make, save and
		// poll requests.
		app.cancelRequests("EnterpriseRingsActivity");
		// The player is released and nulled, so later code must check ringPlayer for null before
		// use.
		if (ringPlayer != null) {
			ringPlayer.release();
			ringPlayer = null;
		}
		// ringExit is broadcast while ringsUpdateReceiver, which listens for the same action, is
		// still registered.
		sendBroadcast(new Intent(RingsTypeActivity.ringExit));
		unregisterReceiver(ringsUpdateReceiver);
	}

	@Override
	protected void onActivityResult(
			final int requestCode, final int resultCode,
			final Intent data) {
		Logger.info("EnterpriseRingsActivity", "requestCode "
				+ requestCode + " resultCode " + resultCode);

		if (resultCode == Activity.RESULT_OK) {
			ArrayList<String> checkedList;
			ArrayList<ContactItem> deleteReceptionsList;

			// Code 100 brings the numbers of the picked people; each is turned into a ContactItem
			// through ContactCache. selectedReceptions is replaced only when the list is
			// non-empty.
			if (requestCode == 100) {
				checkedList =
						(ArrayList<String>) data.getSerializableExtra(
								"selected_people");
				Logger.info("EnterpriseRingsActivity",
						"onActivityResult receptions:"
								+ checkedList);

				if ((checkedList != null) && (checkedList.size() > 0)) {
					selectedReceptions = new ArrayList<ContactItem>();
					for (String number : checkedList) {
						selectedReceptions
								.add(
								ContactCache.getInstance()
										.getContactByNumber(number));
					}
				}

				// For the hotline entry the picks go straight into the adapter; otherwise they are
				// uploaded by ContactUpdateTask, and only when there is at least one.
				if (ringsFrom.equals("CustomerServiceHotline")) {
					receptionAdapter.setContacts(selectedReceptions);
					receptionAdapter.notifyDataSetChanged();
				} else if ((selectedReceptions != null) && (selectedReceptions
						.size() > 0)) {
					new ContactUpdateTask().execute();
				}
			} else if (requestCode == 200) {
				Logger
						.info("EnterpriseRingsActivity",
								"onActivityResult REFRESH_RECEPTION_LIST");
				messageHandler.sendEmptyMessage(10);
			} else if (requestCode == 300) {
				Logger.info("EnterpriseRingsActivity",
						"onActivityResult AUTO_SWITCH_RECEPTION_DELETE_REQUEST_CODE");
				// With no result data this returns before super.onActivityResult is called.
				if (data == null) {
					return;
				}
				deleteReceptionsList =
						(ArrayList<ContactItem>) data
						.getSerializableExtra(
								"delete_result");
				Logger.info("EnterpriseRingsActivity",
						"onActivityResult deleteReceptionsList:"
								+ deleteReceptionsList);
				ArrayList<ContactItem> checkedContacts = receptionAdapter
						.getContacts();
				ArrayList<ContactItem> contacts =
						new ArrayList<ContactItem>();

				if ((deleteReceptionsList != null)
						&& (deleteReceptionsList.size() > 0)) {
					for (ContactItem contactItem : checkedContacts) {
						boolean isChecked = false;
						for (int i = 0; i < deleteReceptionsList.size();
								i++) {
							if (deleteReceptionsList
									.get(i).number
									.equals(contactItem
											.number)) {
								isChecked = true;
								break;
							}
						}
						if (!isChecked) {
							contacts.add(contactItem);
						}
					}

					receptionAdapter
							.setContacts(contacts);
					receptionAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(
				requestCode, resultCode, data);
	}

	/**
	 * Uploads selected receptions off the UI thread and reports through messageHandler:
	 * MSG_UPDATE_START before, MSG_UPDATE_DONE with the result code in arg1 after.
	 */
	public final class ContactUpdateTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected final Integer doInBackground(final Void... params) {
			int result = 0;
			// Returns 1 without a network. Otherwise each contact is marked as a reception and
			// sent with the field list ["operator"]; on result 0 each is deleted from the local
			// database and the contacts are reloaded from it.
			if (!DBHelper.getInstance()
					.isNetworkConnected(EnterpriseRingsActivity.this)) {
				result = 1;
			} else {
				Logger.info("EnterpriseRingsActivity", "Start to update contact!");
				List<String> field = new ArrayList<String>();
				field.add("operator");
				for (ContactItem item : selectedReceptions) {
					item.setReception(true);
				}
				result = WebService.getInstance().updateContacts(selectedReceptions, field, "", false);
				if (result == 0) {
					for (ContactItem item : selectedReceptions) {
						DBHelper.getInstance().deleteContact(item);
					}
					DBHelper.getInstance().loadFromDatabase(app, false);
				}
				Logger.info("EnterpriseRingsActivity", "update contact End!");
			}
			return result;
		}

		@Override
		protected final void onPostExecute(final Integer result) {
			// The result code goes in arg1, so the handler reads 0 as success and 1 as no network;
			// any other value comes from updateContacts.
			Message msg = new Message();
			msg.what = MSG_UPDATE_DONE;
			msg.arg1 = result;
			messageHandler.sendMessage(msg);
			super.onPostExecute(result);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			messageHandler.sendEmptyMessage(MSG_UPDATE_START);
		}
	}
}
