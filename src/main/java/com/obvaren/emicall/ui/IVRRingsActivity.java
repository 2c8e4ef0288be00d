/*
 * Screen for building a call-center greeting from typed text in one of two voices, test-playing
 * it, applying it, recording a greeting by voice, and filling a nine-slot grid of menu entries.
 * Text is turned into audio by makeRing3, which queues a network request on app. applyRing either
 * reuses the last tested text or regenerates first, and applySavedRing queues the apply request.
 * Generated audio plays through the one MediaPlayer held in player, with playState tracking
 * progress. Voice recording runs through a VoiceRecordButton in a bottom dialog and is capped by a
 * 60 second Timer. onCreate must call initControls before any view field is used, and onDestroy
 * releases the player, timer, handler messages and receiver.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.models.EnterpriseRings;
import com.obvaren.emicall.models.IVRItem;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.ui.adapters.IvrGridAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.utils.PreferenceStore2;
import com.obvaren.emicall.widgets.DragGridView;
import com.obvaren.emicall.widgets.LoadingDialog;
import com.obvaren.emicall.widgets.ResizeLinearLayout;
import com.obvaren.emicall.widgets.VoiceRecordButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IVRRingsActivity extends BaseActivity {
	/**
	 * Starts uncapped and is replaced by app.loadCallcenterMaxSeats() in onCreate only when SIP is
	 * active; otherwise it stays at Integer.MAX_VALUE.
	 */
	int ringLimit = Integer.MAX_VALUE;

	private ImageView backButton;
	private DragGridView ringGridView;

	private RelativeLayout titleLayout;
	private RelativeLayout selectModeLayout;

	/**
	 * Default voice, overwritten in initControls when preferences hold "rings_speaker"; applyRing
	 * passes it to makeRing3.
	 */
	String currentSpeaker = "xiaoyan";
	String enterpriseText = "";
	/**
	 * applyRing compares the input against this; it starts empty, so any non-empty input
	 * regenerates the ring unless this is set to the same text first.
	 */
	String testText = "";
	String testSpeaker = "";

	EnterpriseRings rings;

	String savedText = "";
	String selectedSpeaker = "xiaoyan";
	String testFileName = "ivr_rings_tested.wav";
	String savedFileName = "ivr_rings_saved.wav";

	MediaPlayer player = null;

	/**
	 * Built once per instance from the external storage path; onCreate creates the directory if it
	 * is missing.
	 */
	String ringsDir = ExternalStoragePaths.getExternalStoragePath() + "EmiCall/rings/";

	boolean isRecording = false;
	String fileName = null;
	String pendingName = null;
	String pendingPath = null;

	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	static String fileName2 = null;

	private boolean ready = false;

	// 手工录制
	private Button recordOperateButton;
	private ResizeLinearLayout ivrLayout;

	// 录制的目录
	String recordDir = ExternalStoragePaths.getExternalStoragePath() + "EmiCall/record/";

	VoiceRecordButton recordButton;
	SurfaceView waveSurfaceView;

	boolean extraFlag = false;

	LoadingDialog loadingDialog6 = null;
	int playState = 0; // 0 = 未开始, 1 = 文字转换中, 2 = 播放中, 3 = 暂停

	EditText ringInput; // 文字输入框
	ImageView playButton; // 播放按钮
	TextView statusView; // 播放状态
	AlertDialog dialog;
	AlertDialog recordDialog;
	TextView talkTimerView;
	TextView recordTimeView;
	Button recordDeleteButton;
	LinearLayout testOperateLayout;
	LinearLayout recordOperateLinear;
	private TextView okView;
	TextView menSpeakerView, womenSpeakerView;
	ImageView womenDotView, menDotView;

	PreferenceStore2 preferences;

	RelativeLayout recordOperateLayout;

	/**
	 * Sets state 1 and locks the input while conversion is pending, so the text cannot change
	 * under the request. Both listeners receive from, which applyRing passes as "make".
	 */
	final void makeRing3(String text, String speaker, final String from) {
		Logger.info("IVRRingsActivity", "makeRing()..., text:" + text + ", speaker:" + speaker);
		playState = 1;
		ringInput.setEnabled(false);
		Logger.info("IVRRingsActivity", "makeRingAnim()...");
		playButton.setImageResource(R.drawable.enterprise_rings_play_btn);
		statusView.setText(R.string.enterprise_rings_status);

		// Every request in this class is queued under the same "IVRRingsActivity" tag.
		IVRTreeRequest kv1 = new IVRTreeRequest(this, WebUrlManager.getInstance().makeCallcenterBellUrl(), new IVRBellResponseListener(this, from),
				new IVRBellErrorListener(this, from), text, speaker);
		app.addToQueue(kv1, "IVRRingsActivity");
	}

	/**
	 * Built at field initialization with this; registered in onCreate and unregistered at the end
	 * of onDestroy.
	 */
	private BroadcastReceiver receiver = new IvrRingsReceiver(this);

	public View.OnClickListener clickListener = new IvrRingsClickListener(this);

	public View.OnLongClickListener longClickListener = new RecordLongClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_ivr_rings);
		// Tablets are locked to landscape before any further setup.
		if (DeviceUtils.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		EmiSipHome.increaseCallCenter();
		Logger.info("IVRRingsActivity", "initRingUri()..., enter");
		// mkdirs also creates missing parent folders; its result is not checked.
		File f00 = new File(ringsDir);
		if (!f00.exists()) {
			f00.mkdirs();
		}
		// =========注册广播, =========
		IntentFilter localIntentFilter = new IntentFilter();
		// ringExit is also the action this activity broadcasts from onDestroy.
		localIntentFilter.addAction(RingsTypeActivity.ringExit);
		localIntentFilter.addAction("no_record_permission");
		localIntentFilter.addAction("play_update_item");
		registerReceiver(receiver, localIntentFilter);

		// ========1.初始化Application=======
		app = (EmiCallApplication) getApplication();
		// ========2.初始化控件=======

		initControls();
		titleLayout = (RelativeLayout) this.findViewById(R.id.rl_enterprise_rings_title);

		// Has to run after initControls, which loads selectedSpeaker from preferences and looks up
		// the four speaker views. "xiaoyu" highlights the men option; any other value, including
		// the default "xiaoyan", highlights the women option.
		if (selectedSpeaker.equals("xiaoyu")) {
			menSpeakerView.setTextColor(this.getResources().getColor(R.color.rings_blue));
			menDotView.setVisibility(View.VISIBLE);
			womenSpeakerView.setTextColor(this.getResources().getColor(R.color.rings_gray));
			womenDotView.setVisibility(View.INVISIBLE);
		} else {
			menSpeakerView.setTextColor(this.getResources().getColor(R.color.rings_gray));
			menDotView.setVisibility(View.INVISIBLE);
			womenSpeakerView.setTextColor(this.getResources().getColor(R.color.rings_blue));
			womenDotView.setVisibility(View.VISIBLE);
		}

		Logger.info("IVRRingsActivity", " " + preferences.getString("rings_enterprise") + " " + preferences.getString("rings_speaker") + " "
				+ preferences.getString("rings_content"));

		// With SIP inactive only a toast shows: rings stays null, ringLimit stays uncapped and
		// message 6 is never sent. play() later checks rings == null to pick its error toast.
		if (!app.isSipActive()) {
			Toast.makeText(this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
		} else {
			rings = (EnterpriseRings) getIntent().getSerializableExtra("rings_info");
			// Only the presence of extra key "2" matters; its value is ignored.
			if (this.getIntent().hasExtra("2")) {
				extraFlag = true;
			}
			ringLimit = this.app.loadCallcenterMaxSeats();
			handler.sendEmptyMessage(6);
		}
	}

	private void initControls() {
		Logger.info("IVRRingsActivity", "initCtrol()..., ");
		preferences = new PreferenceStore2(this);
		// The single player for the screen; play() resets it before each new source instead of
		// creating another.
		player = new MediaPlayer();

		// 初始化控件
		ringInput = (EditText) this.findViewById(R.id.et_ivr_rings_input);

		savedText = preferences.getString("rings_enterprise");
		// A null or empty stored value is normalized to "".
		if (savedText == null || savedText.length() <= 0) {
			savedText = "";
			Logger.info("IVRRingsActivity", "initCtrol()..., mSavedEnText:null");
		}

		selectModeLayout = (RelativeLayout) this.findViewById(R.id.rl_select_mode);
		selectModeLayout.setOnClickListener(clickListener);

		playButton = (ImageView) findViewById(R.id.enterprise_rings_play);
		playButton.setOnClickListener(clickListener);

		// 播放状态
		statusView = (TextView) findViewById(R.id.enterprise_rings_status);
		okView = (TextView) findViewById(R.id.enterprise_rings_ok);
		okView.setOnClickListener(clickListener);

		// 初始化设置语音播放者
		if (preferences.getString("rings_speaker") != null) {
			selectedSpeaker = preferences.getString("rings_speaker");
			currentSpeaker = selectedSpeaker;
		}

		menSpeakerView = (TextView) this.findViewById(R.id.men_speaker);
		womenSpeakerView = (TextView) this.findViewById(R.id.women_speaker);
		menDotView = (ImageView) this.findViewById(R.id.men_dot);
		womenDotView = (ImageView) this.findViewById(R.id.women_dot);
		menSpeakerView.setOnClickListener(clickListener);
		womenSpeakerView.setOnClickListener(clickListener);

		backButton = (ImageView) findViewById(R.id.btn_ivr_rings_back);
		backButton.setOnClickListener(clickListener);

		ringGridView = (DragGridView) this.findViewById(R.id.dragGridView);
		// The grid always starts with nine empty items. onActivityResult replaces them by index,
		// so valid slot indexes are 0 to 8.
		for (int i = 0; i < 9; i++) {
			IVRItem item = new IVRItem();
			items.add(item);
		}

		// The adapter receives items, and onActivityResult edits the grid through
		// ringItemAdapter.getIvrItems().
		ringItemAdapter = new IvrGridAdapter(this, items);
		ringGridView.setAdapter(ringItemAdapter);
		ringGridView.setOnItemClickListener(new SwitchItemClickListener(this));

		// 录制
		recordOperateLayout = (RelativeLayout) this.findViewById(R.id.rl_display_record_rings_operate);

		// 主layout
		ivrLayout = (ResizeLinearLayout) this.findViewById(R.id.rl_ivr_layout);
		// Reacts to size changes of the root layout, for example when the soft keyboard opens or
		// closes.
		ivrLayout.setOnResizeListener(new KeyboardVisibilityListener(this));

		recordOperateButton = (Button) this.findViewById(R.id.btn_display_record_rings_operate);
		recordOperateButton.setOnClickListener(clickListener);

		recordWaveView = (ImageView) this.findViewById(R.id.iv_record_rings_play_wave); // 播放声音波形
		recordWaveView.setOnClickListener(clickListener);
		recordTimeView = (TextView) this.findViewById(R.id.tv_display_record_rings_play_time); // 时间

		recordDeleteButton = (Button) this.findViewById(R.id.btn_record_rings_delete);

		recordDeleteButton.setOnClickListener(clickListener);

		testOperateLayout = (LinearLayout) this.findViewById(R.id.ll_enterprise_rings_test_operate);
		recordOperateLinear = (LinearLayout) this.findViewById(R.id.ll_display_record_rings_operate);
		recordOperateLinear.setOnClickListener(clickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.info("IVRRingsActivity", "onStart!");
	}

	/**
	 * The request takes only the URL and listeners, not the text. applyRing calls this directly
	 * only when the input matches testText.
	 */
	final void applySavedRing() {
		IvrApplyRequest kv0 = new IvrApplyRequest(this, WebUrlManager.getInstance().applyCallcenterUrl(), new IvrApplyResponseListener(this), new IvrApplyErrorListener(this));
		app.addToQueue(kv0, "IVRRingsActivity");
	}

	boolean applying = false;

	@Override
	public void onStop() {
		super.onStop();
		Logger.info("IVRRingsActivity", "onStop()..., ");
		// After onDestroy player is null, so this guard also covers a late onStop.
		if (player != null) {
			stopPlayback();
		}
	}

	// ====================播放相关
	final void stopPlayback() {
		// Resets the UI and state first. The player is stopped and reset only while it is playing,
		// so a paused player is left as it is; play() resets it anyway before loading the next
		// source.
		Logger.info("IVRRingsActivity", "stop()...");
		// ===停止
		resetPlayingUi();
		this.playState = 0;
		if (player.isPlaying()) {
			player.stop();
			player.reset();
		}
	}

	/**
	 * Restores the idle look: input and ok view enabled, the enterprise_rings_pause_btn image and
	 * the ivr_rings_test label. The enterprise_rings_play_btn image is the one shown while
	 * converting or playing.
	 */
	final void resetPlayingUi() {
		Logger.info("IVRRingsActivity", "stopPlaying()...");
		// 停止播放动画
		okView.setEnabled(true);
		ringInput.setEnabled(true);
		playButton.setImageResource(R.drawable.enterprise_rings_pause_btn);
		statusView.setText(R.string.ivr_rings_test);
	}

	boolean recordEnabled = false;

	boolean allowRecord = true;
	boolean recordToggle = true;
	TextView recordTipsView;

	boolean timedOut = false;
	/**
	 * Created in onRecord when recording starts, cancelled on stop unless it already fired,
	 * cleared by resetMaxTimer and cancelled in onDestroy.
	 */
	Timer maxTimer = null;

	AnimationDrawable waveAnimation = null;

	IvrGridAdapter ringItemAdapter;

	ArrayList<IVRItem> items = new ArrayList<IVRItem>();
	ImageView recordWaveView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first; the player is then released and nulled so onStop and
		// stopPlayback guards see it as gone.
		if (player != null) {
			player.release();
			player = null;
		}
		if (this.maxTimer != null) {
			this.maxTimer.cancel();
			this.maxTimer = null;
		}
		// Drops queued messages, including a pending 52 from MaxTimeTask, so none run against the
		// torn-down views.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// Resource 0 clears each drawable from its view.
		titleLayout.setBackgroundResource(0);
		playButton.setImageResource(0);
		backButton.setBackgroundResource(0);
		menDotView.setImageResource(0);
		womenDotView.setImageResource(0);
		List<ImageView> views = ringItemAdapter.getImageViews();
		for (ImageView imageView : views) {
			imageView.setImageResource(0);
		}
		// Sends ringExit before unregistering the receiver.
		Intent localIntent = new Intent(RingsTypeActivity.ringExit);
		this.sendBroadcast(localIntent);
		unregisterReceiver(this.receiver);
	}

	/**
	 * Created at field initialization with this; MaxTimeTask and onCreate post numbered messages
	 * to it.
	 */
	Handler handler = new RingsMessageHandler(this);

	boolean isPlayingWave = false;
	boolean canPlay = true;

	/**
	 * Runs on the Timer's own thread, so it posts message 52 to handler to reach the main thread,
	 * then sets recordToggle back to true.
	 */
	private final class MaxTimeTask extends TimerTask {
		private MaxTimeTask() {
		}

		@Override
		public final void run() {
			Logger.info("IVRRingsActivity", "TimerTask MAX_TIME");

			Message msg = handler.obtainMessage(52);
			handler.sendMessage(msg);
			recordToggle = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("IVRRingsActivity", "requestCode " + requestCode + " resultCode " + resultCode);
		// Handles only request code 100 with RESULT_OK. A missing "switch_number" gives slot 0.
		// For example, slot 3 with a null name stores a blank item at index 3, which clears that
		// slot.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			final int index = data.getIntExtra("switch_number", 0);
			final String name = data.getStringExtra("switch_name");
			final ArrayList<String> numbers = data.getStringArrayListExtra("switch_contact_list");
			if (name == null || numbers == null) {
				IVRItem item = new IVRItem();
				// ArrayList.set throws for an index outside 0 to 8, because the list holds nine
				// items.
				ringItemAdapter.getIvrItems().set(index, item);
				ringItemAdapter.notifyDataSetChanged();
			} else {
				IVRItem item = new IVRItem();
				item.setName(name);
				item.addNumbers(numbers);
				ringItemAdapter.getIvrItems().set(index, item);
				ringItemAdapter.notifyDataSetChanged();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	float xPosition;
	float yPosition;

	final void cancelApplyTimer() {
		applying = false;
	}

	final void exitTestMode() {
		isRecording = false;
	}

	final void resetWaveAnimation() {
		isPlayingWave = false;
	}

	final void resetMaxTimer() {
		maxTimer = null;
	}

	final void stopMakeRingAnim() {
		Logger.info("IVRRingsActivity", "stopMakeRingAnim()...");
		ringInput.setEnabled(true);
		statusView.setText(R.string.ivr_rings_test);
	}

	/**
	 * Each call makes its own Timer, so the task runs on a new background thread with no delay.
	 */
	final void startImmediateTask() {
		DownloadRecordRingsTask task = new DownloadRecordRingsTask(this);
		new Timer().schedule(task, 0L);
	}

	final void showRecordRingsDialog() {
		Logger.info("IVRRingsActivity", "showRecordRingsDialog...");
		// A new dialog is built on every call, and its view fields are reassigned from the new
		// layout.
		recordDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).create();
		View view = LayoutInflater.from(this).inflate(R.layout.record_rings_dialog, null);
		((Button) view.findViewById(R.id.btn_text_input_operate))
				.setOnClickListener(new TextInputClickListener(this));
		waveSurfaceView = (SurfaceView) view.findViewById(R.id.audioWiveSurfaceView);
		talkTimerView = (TextView) view.findViewById(R.id.iv_talk_timer);
		recordTipsView = (TextView) view.findViewById(R.id.tv_tips_record);
		recordButton = (VoiceRecordButton) view.findViewById(R.id.bt_record);
		recordButton.setTimer(talkTimerView);
		recordButton.setOnLongClickListener(longClickListener);
		recordButton.setOnFinishedRecordListener(new RecordFinishListener2(this));
		recordButton.setOnTouchListener(new RecordTouchListener2(this));
		// setContentView comes after show() so the inflated view replaces the content AlertDialog
		// builds on first show. The width is set to the full display width and the dialog is
		// pinned to the bottom.
		recordDialog.show();
		// 对话框铺满屏幕宽度并显示在底部
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = recordDialog.getWindow().getAttributes();
		attributes.width = defaultDisplay.getWidth();
		recordDialog.getWindow().setAttributes(attributes);
		Window window = recordDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		recordDialog.setContentView(view);
	}

	/**
	 * Hands fileName to VoicePlayer with "play_noplay" and no download-then-play, then starts the
	 * looping wave animation and tints the time text.
	 */
	final void startRecordRingsPlay() {
		Logger.info("IVRRingsActivity", "startRecordRingsPlay mFileName:" + fileName);
		Intent intent = new Intent(this, VoicePlayer.class);
		intent.putExtra("play_state_str", "play_noplay");
		intent.putExtra("play_name_str", "");
		intent.putExtra("play_path_str", fileName);
		intent.putExtra("is_to_play_after_downing", false);
		VoicePlayer.getInstance(this).onCommand2(intent);
		recordWaveView.setBackgroundResource(R.anim.animation_record_rings_sound);
		waveAnimation = (AnimationDrawable) recordWaveView.getBackground();
		waveAnimation.setOneShot(false);
		// start() has no effect on an AnimationDrawable that is already running, so it is stopped
		// first to restart from frame one.
		if (waveAnimation.isRunning()) {
			waveAnimation.stop();
		}
		waveAnimation.start();
		isPlayingWave = true;
		recordTimeView.setTextColor(Color.parseColor("#18aeed"));
	}

	/**
	 * Toggles playback. A playing source is paused with state 3; otherwise start() resumes with
	 * state 2. This expects a source already prepared by play().
	 */
	final void pauseRing() {
		Logger.info("IVRRingsActivity", "pauseRing()...");
		resetPlayingUi();
		if (player.isPlaying()) {
			player.pause();
			playState = 3;
			playButton.setImageResource(R.drawable.enterprise_rings_pause_btn);
			statusView.setText(R.string.ivr_rings_test);
		} else {
			player.start();
			playState = 2;
			playButton.setImageResource(R.drawable.enterprise_rings_play_btn);
			statusView.setText(R.string.enterprise_rings_playing);
		}
	}

	/**
	 * Example: input "Welcome" with testText "" sets applying and regenerates through makeRing3
	 * with "make". When the input equals testText, applySavedRing is queued at once. Empty input
	 * only shows a toast and no dialog.
	 */
	final void applyRing() {
		enterpriseText = ringInput.getText().toString();
		if (enterpriseText.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.enterprise_rings_input), Toast.LENGTH_SHORT).show();
		} else {
			Logger.info("IVRRingsActivity", "mEnText " + enterpriseText + " mEnTest " + testText + " mCurrentSpeaker " + currentSpeaker
					+ " mTestSpeaker " + testSpeaker);
			loadingDialog6 = new LoadingDialog(this, getResources().getString(R.string.ivr_rings_apply_in_progress));
			loadingDialog6.show();
			// 文字有改动时先重新生成铃声
			if (!enterpriseText.equals(testText)) {
				applying = true;
				makeRing3(enterpriseText, currentSpeaker, "make");
			} else {
				applySavedRing();
			}
			Logger.info("IVRRingsActivity", "applyRing()..., mSavedEnText:" + savedText + ", mCurrentSpeaker:" + currentSpeaker);
		}
	}

	/**
	 * Both the request and its two listeners get the same path, and the listeners also get name.
	 */
	final void uploadRing(String path, String name) {
		IvrExecRequest request = new IvrExecRequest(this, WebUrlManager.getInstance().getCallCenterResultUrl(),
				new IVRPollResponseListener(this, path, name), new IvrExecErrorListener(this, path, name), path);
		app.addToQueue(request, "IVRRingsActivity");
	}

	/**
	 * Runs the upload task on a new Timer thread after 100 ms.
	 */
	final void startDelayedTask() {
		UploadRecordRingsTask task = new UploadRecordRingsTask(this);
		new Timer().schedule(task, 100L);
	}

	final void startRingFileTask(String path, String name) {
		GetBellTask task = new GetBellTask(this, path, name);
		new Timer().schedule(task, 0L);
	}

	/**
	 * Starting clears fileName and flips recordToggle. The 60000 ms cap is scheduled only when
	 * startRecord() returns true.
	 */
	final void onRecord(boolean start) {
		if (start) {
			Logger.info("IVRRingsActivity", "onRecord start");
			fileName = null;
			recordToggle = !recordToggle;
			if (recordButton.startRecord()) {
				timedOut = false;
				maxTimer = new Timer();
				// 录音最长 60 秒
				maxTimer.schedule(new MaxTimeTask(), 60000L);
			}
		} else {
			recordButton.stopRecord();
			Logger.info("IVRRingsActivity", "stopRecording(), mFileName:" + fileName);
			// When timedOut is set the timer has already fired, so it is not cancelled here.
			if (maxTimer != null && !timedOut) {
				maxTimer.cancel();
				maxTimer = null;
			}
			VoiceRecordButton button = recordButton;
			SurfaceView view = waveSurfaceView;
			button.finishRecord();
		}
	}

	/**
	 * Sets state 2 and the playing UI before preparing. reset() lets the player take a new source
	 * whatever state it is in, and prepare() blocks until the source is ready.
	 */
	final void play(String url) {
		Logger.info("IVRRingsActivity", "play()..., url:" + url);
		playState = 2;
		Logger.info("IVRRingsActivity", "startPlaying()...");
		ringInput.setEnabled(false);
		playButton.setImageResource(R.drawable.enterprise_rings_play_btn);
		statusView.setText(R.string.enterprise_rings_playing);
		try {
			player.reset();
			player.setDataSource(url);
			player.prepare();
			player.start();
			player.setLooping(false);
			player.setOnCompletionListener(new RingPlayCompletionListener(this));
		} catch (IOException ex) {
			Logger.info("IVRRingsActivity", "play()..., IOException:");
			if (rings == null) {
				Toast.makeText(this, getResources().getString(R.string.get_rings_error), Toast.LENGTH_SHORT).show();
			} else if (!app.isSipActive()) {
				Toast.makeText(this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
			}
			stopPlayback();
			playState = 0;
		}
	}
}
