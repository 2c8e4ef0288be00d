/*
 * Shows one conference call log entry passed in by intent extra and plays its recording. onCreate
 * fills the header, topic, participant grid, start time and duration from the PttCallLogItem,
 * builds the local mp3 path from the record directory plus the item name, and asks the web service
 * for details through detailCallback. Tapping the play control either starts a download through
 * downloadCallback or steps the playState machine (0 unplayed, 1 downloading, 2 paused, 3 playing)
 * through startPlayback or pausePlayback, then refreshes the button icon. A background
 * ProgressThread samples the MediaPlayer position into playedSeconds and runs a UI task until
 * onDestroy sets finished. Static helpers let the callback classes reach this activity's private
 * state.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.account.WebService;
import com.obvaren.emicall.models.Callback;
import com.obvaren.emicall.models.PttCallLogItem;
import com.obvaren.emicall.ui.adapters.ParticipantAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.DeviceUtils;
import com.obvaren.emicall.utils.StringUtils2;
import com.obvaren.emicall.utils.ToastUtils;
import com.obvaren.emicall.widgets.ConferenceWaveView;

import java.io.File;

/**
 * 电话会议详细信息
 */
public class ConferenceDetailActivity extends BaseActivity implements OnClickListener {

    // 标题栏
    private View headerView;
    private TextView backButton;
    private TextView titleView;
    // 电话会议主题
    private TextView topicView;
    // 与会人员列表
    private ExtendGridView participantsGrid;
    private ParticipantAdapter participantsAdapter;
    // 开始时间
    private TextView startTimeView;
    // 会议时长
    private TextView durationView;
    // 会议开始时间到结束时间的录音
    RelativeLayout recordLayout;
    // 音频播放波
    ConferenceWaveView waveView;
    // 播放进度条
    SeekBar progressBar;
    // 当前已经播放的时长
    TextView playNowView;
    // 音频总时长
    private TextView playEndView;
    // 播放控制按钮（播放或者暂停）
    private TextView playControlView;
    // 底部功能按钮
    private RelativeLayout bottomLayout;
    // 录音文件所在目录
    private String recordDirectory = ExternalStoragePaths.getExternalStoragePath()
            + "EmiCall/TeleConference/records/";
    // 录音文件的下载地址
    String downloadUrl = "";
    // 当录音文件不存在并且downloadUrl为空的时候，显示这个提示消息
    String unavailableMessage = "";
    // 本地录音文件，完整路径
    private String recordFilePath = "";
    // 未播放：0；正在下载：1；暂停播放：2；正在播放：3
    int playState = 0;
    /**
     * Log entry from the intent extra; when the extra is absent it stays null and recordFilePath
     * stays empty.
     */
    private PttCallLogItem callLogItem = null;
    // 记录当前已播放的时间（秒）
    int playedSeconds = 0;
    /**
     * Loop flag for ProgressThread; set only in onDestroy and read from the worker thread.
     */
    private boolean finished = false;
    ProgressHandler progressHandler = new ProgressHandler();
    private ProgressThread progressThread = new ProgressThread();
    MediaPlayer mediaPlayer;

    /**
     * Both callbacks hold this activity, so results of the asynchronous web calls can update its
     * fields.
     */
    private Callback<String> detailCallback = new ConferenceDetailCallback(this);
    private Callback<Boolean> downloadCallback = new ConferenceDetailLoadCallback(this);

    /**
     * 格式化播放时间（供回调使用）
     */
    static String formatPlayTime(ConferenceDetailActivity activity, int second) {
        // Delegates to the private int formatter so callback classes can use it, e.g. 75 seconds
        // becomes hours 00, minutes 01, seconds 15 in the play-time string.
        return activity.formatDuration(second);
    }

    /**
     * 重置播放状态为未播放（供回调使用）
     */
    static int resetPlayState(ConferenceDetailActivity activity) {
        // Returns the new state so a caller can use it inline.
        activity.playState = 0;
        return 0;
    }

    /**
     * 从头开始播放录音（供回调使用）
     */
    static void playFromStart(ConferenceDetailActivity activity) {
        // Passing true reloads the data source and rereads the duration before starting.
        activity.startPlayback(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conference_detail_activity);

        // 特定设备上自动切换为横屏
        if (DeviceUtils.isTablet()) {
            // Tablets are locked to landscape before any view is laid out.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("intent_ptt_call_log_item")) {
                callLogItem = (PttCallLogItem) intent.getSerializableExtra("intent_ptt_call_log_item");
            }
            if (null != callLogItem) {
                // A name n gives recordDirectory + "n.mp3"; this path is both the download target
                // and the playback source.
                recordFilePath = recordDirectory + callLogItem.getName() + ".mp3";
            }
        }

        // 初始化导航栏
        headerView = findViewById(R.id.inc_header);
        backButton = (TextView) headerView.findViewById(R.id.tv_header_back);
        titleView = (TextView) headerView.findViewById(R.id.tv_header_title);

        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.detail));

        // 电话会议主题
        topicView = (TextView) findViewById(R.id.tv_conference_topic_content);
        if (callLogItem != null) {
            topicView.setText(callLogItem.getTitle());
        }

        // 与会人员列表
        participantsGrid = (ExtendGridView) findViewById(R.id.gv_participants);
        participantsAdapter = new ParticipantAdapter(this, callLogItem.getPhoneNumber());
        participantsGrid.setAdapter(participantsAdapter);

        // 电话会议开始时间
        startTimeView = (TextView) findViewById(R.id.tv_conference_starttime);
        if (callLogItem != null) {
            startTimeView.setText(callLogItem.getStarttime());
        }

        // 电话会议时长
        durationView = (TextView) findViewById(R.id.tv_conference_duration);
        if (callLogItem != null) {
            // The String overload parses the stored duration with StringUtils2.toInt before
            // splitting it into hours, minutes and seconds.
            durationView.setText(formatDuration(callLogItem.getCallDuration()));
        }

        // 会议时长录音（从会议开始到结束）
        recordLayout = (RelativeLayout) findViewById(R.id.rl_conference_record);
        // 隐藏录音控件
        recordLayout.setVisibility(View.GONE);

        // 音频播放波
        waveView = (ConferenceWaveView) findViewById(R.id.wwv_conference);
        // 音频进度条
        progressBar = (SeekBar) findViewById(R.id.sb_play_progress);
        // Dragging the bar is handled by PlaybackSeekListener, which also holds this activity.
        progressBar.setOnSeekBarChangeListener(seekBarListener);

        // 音频播放控制按钮，包含播放、暂停状态
        playControlView = (TextView) findViewById(R.id.tv_conference_play_control);
        playControlView.setOnClickListener(this);

        // 开始播放后不间断更新播放进度
        playNowView = (TextView) findViewById(R.id.tv_play_now);
        // Both time labels start at zero until startPlayback reads the real length from the
        // player.
        playNowView.setText(formatDuration(0));

        // 初始化时未获取音频总时长，需要将为播放时间设置为0
        playEndView = (TextView) findViewById(R.id.tv_play_end);
        playEndView.setText(formatDuration(0));

        // 点击时跳转到预约电话会议界面
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_function);
        bottomLayout.setOnClickListener(this);

        // 查询录音信息
        showMessageDialog(getResources().getString(R.string.tele_market_refresh_data));
        // The log item's name is sent as the phone-number argument of the query.
        String phoneNumber = callLogItem.getName();
        // 记录文件完整路径
        String localPath = recordFilePath;
        // The fetch is asynchronous; its reply is handled by detailCallback, while the message
        // dialog shown above stays up until then.
        WebService.fetchTeleMarketValue(phoneNumber, detailCallback);
    }

    /**
     * Only state 3 shows the pause icon; unplayed, downloading and paused all show the play icon.
     */
    final void updatePlayButton() {
        if (playState == 3) {
            playControlView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.conference_record_pause_selector));
        } else {
            playControlView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.conference_record_play_selector));
        }
    }

    /**
     * 播放完成的监听
     */
    private MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(
            this);

    // 可以手动拖动进度条，控制播放进度
    private OnSeekBarChangeListener seekBarListener = new PlaybackSeekListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_back:
                finish();
                break;

            case R.id.rl_bottom_function:
                // 跳转到创建电话会议
                Intent intent = new Intent(this, ReserveActivity.class);
                // The participants' numbers and meeting type 2 prefill the reservation screen.
                intent.putExtra("contacts", callLogItem.getPhoneNumber());
                intent.putExtra("meeting_type", 2);
                startActivity(intent);
                break;

            case R.id.tv_conference_play_control:
                // 控制播放
                // 判断录音文件是否存在：
                // 1. 存在 -> 切换播放或者暂停
                // 2. 不存在 -> 判断URL是否有效 -> 下载录音
                if (TextUtils.isEmpty(recordFilePath) || null == callLogItem
                        || !callLogItem.isRecord()) {
                    // Taps do nothing when there is no path, no log item, or the item is not
                    // marked as recorded.
                    break;
                }
                // Existence is checked on every tap, so a file already on disk is played without
                // downloading again.
                if (!new File(recordFilePath).exists()) {
                    if (TextUtils.isEmpty(downloadUrl)) {
                        ToastUtils.showToast(this, unavailableMessage);
                    } else {
                        // The download writes to recordFilePath and reports to downloadCallback;
                        // state 1 is set right after the request starts.
                        showProgressDialog(
                                getResources().getString(R.string.tele_conference_downloading),
                                false);
                        // 下载录音文件
                        WebService.updateTeleMarketStatus(downloadUrl, recordFilePath,
                                downloadCallback);
                        // 设置录音下载状态
                        playState = 1;
                    }
                } else {
                    // With the file present, state 1 only shows the downloading toast instead of
                    // playing.
                    if (playState == 1) {
                        ToastUtils.showToast(this, R.string.tele_conference_downloading);
                    } else if (playState == 0) {
                        // 如果处于未播放状态，开始播放录音
                        startPlayback(true);
                    } else if (playState == 2) {
                        // 如果处于暂停状态，开始播放录音
                        startPlayback(false);
                    } else if (playState == 3) {
                        // 如果处于播放中状态，暂停播放录音
                        pausePlayback();
                    }
                    // 根据播放状态设置不同的播放按钮背景样式
                    updatePlayButton();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 播放录音文件
     * 
     * @param newPlay 是否重新播放（第一次播放或者重新播放）
     */
    private void startPlayback(boolean newPlay) {
        // The player is created once and reused; the completion listener is attached only at
        // creation.
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            // 设置播放结束监听
            mediaPlayer.setOnCompletionListener(completionListener);
        }
        try {
            // Only a new play sets the source and prepares synchronously; getDuration is in
            // milliseconds, so 95400 ms gives 95, used as the seek bar max and shown as 00:01:35,
            // matching playedSeconds in whole seconds.
            if (newPlay) {
                // 重新装载录音数据文件
                mediaPlayer.setDataSource(recordFilePath);
                mediaPlayer.prepare();

                // 获取得到“会议时长”，将“00:00:00”替换成实际数值
                durationView.setText(formatDuration(String.valueOf(mediaPlayer.getDuration() / 1000)));

                // 设置进度条最大值和音频总时长
                progressBar.setMax(mediaPlayer.getDuration() / 1000);
                playEndView.setText(formatDuration(mediaPlayer.getDuration() / 1000));
            }
            // Without a new data source, start resumes from the paused position.
            mediaPlayer.start();
            // 更新播放波
            waveView.start();

            // Playing is set only after start succeeds; any exception resets to 0 so the next tap
            // tries a fresh load.
            playState = 3;
            // The progress thread is started at most once while alive; it keeps running across
            // pauses.
            if (!progressThread.isAlive()) {
                progressThread.start();
            }
        } catch (Exception e) {
            playState = 0;
            e.printStackTrace();
        }
    }

    /**
     * 暂停当前录音播放
     */
    private void pausePlayback() {
        // The state is set before the check, so it changes even when the player is null or idle,
        // as when onPause runs before any playback.
        playState = 2;
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // 播放波停跳
            waveView.stop();
        }
    }

    /**
     * 格式化会议录音时长
     * 
     * @param second 时长秒数
     * @return 格式化后的时长：时 分 秒
     */
    private String formatDuration(String second) {
        int s = 0;
        int m = 0;
        int h = 0;

        // Worked example: "3725" gives s = 5 and 62 left, m = 2 and 1 left, h = 1, so 01 02 05;
        // zero or negative input leaves all three at 00.
        int duration = StringUtils2.toInt(second);
        if (duration > 0) {
            s = duration % 60;
            duration = duration / 60;
        }
        if (duration > 0) {
            m = duration % 60;
            duration = duration / 60;
        }
        if (duration > 0) {
            h = duration;
        }
        // Uses the info-time string resource, unlike the int overload, which uses the play-time
        // one.
        return getString(R.string.tele_conference_info_time, String.format("%02d", h),
                String.format("%02d", m), String.format("%02d", s));
    }

    /**
     * 格式化会议录音时长
     * 
     * @param second 时长秒数
     * @return 格式化后的时长：时 分 秒
     */
    private String formatDuration(int second) {
        int s = 0;
        int m = 0;
        int h = 0;

        // Same split as the String overload, e.g. 60 gives s = 0, m = 1, h = 0.
        int duration = second;
        if (duration > 0) {
            s = duration % 60;
            duration = duration / 60;
        }
        if (duration > 0) {
            m = duration % 60;
            duration = duration / 60;
        }
        if (duration > 0) {
            h = duration;
        }
        return getString(R.string.tele_conference_play_time, String.format("%02d", h),
                String.format("%02d", m), String.format("%02d", s));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the icon that matches playState when the activity returns to the foreground.
        updatePlayButton();
    }

    @Override
    protected void onPause() {
        // Pausing here keeps audio from continuing after the activity leaves the foreground.
        pausePlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // With a player present it is stopped if playing and then reset to the idle state.
        if (null == mediaPlayer) {
            playState = 0;
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // 播放波停跳
                waveView.stop();
            }
            mediaPlayer.reset();
        }
        // Ends the progress loop after its current sleep; pending handler messages are dropped
        // next.
        finished = true;
        if (null != progressHandler) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 更新录音播放进度
     */
    final class ProgressHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Skips updates when paused or stopped, so the bar and label keep their last values.
            if (progressBar == null || mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            // 进度条
            progressBar.setProgress(playedSeconds);
            // 文字提示
            playNowView.setText(String.valueOf(playedSeconds));
        }
    }

    /**
     * 根据播放时间更新进度条、文字提示
     */
    final class ProgressThread extends Thread {
        final ConferenceDetailActivity activity = ConferenceDetailActivity.this;
        /**
         * Progress is resampled every 600 ms, so the label may lag up to that long behind the
         * audio.
         */
        int refreshInterval = 600;// 600ms

        public ProgressThread() {
        }

        @Override
        public final void run() {
            // Each pass sleeps, reads the position in whole seconds, then queues a
            // PlaybackProgressTask on the UI thread, even while paused.
            while (!finished) {
                try {
                    Thread.sleep(refreshInterval);
                    playedSeconds = mediaPlayer.getCurrentPosition() / 1000;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new PlaybackProgressTask(this));
            }
        }
    }
}
