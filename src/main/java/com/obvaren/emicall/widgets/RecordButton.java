/*
 * Runs a hold-to-record voice button that records microphone audio to an AMR_NB file and reports
 * its path when the user lets go. startRecord builds a hint dialog, checks external storage, stops
 * voice playback and starts a MediaRecorder on a timestamped file under recordDir. While
 * recording, a Timer posts elapsed seconds through TimeHandler to timerText, a one-shot Timer
 * checks after one second whether any amplitude has been read, and AmplitudeThread polls the
 * recorder and draws a scrolling level display on an optional SurfaceView. finishRecord hands the
 * file path to the listener unless the recording is too short, while cancelRecord stops without
 * calling the listener. inButton, volumeImage and timerText are static, so every instance shares
 * them.
 */
package com.obvaren.emicall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.cache.ExternalStoragePaths;
import com.obvaren.emicall.account.FileDownloadTask;
import com.obvaren.emicall.service.VoicePlayer;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordButton extends Button{		
	/**
	 * Shared by all instances; startRecord and setInButton write it, and VolumeHandler reads it so
	 * the volume icon is not changed while the delete hint is showing.
	 */
	private static boolean inButton;
	SoundPool soundPool;
	public static int startSoundId;
	public static int endSoundId;
	/**
	 * Built once when the class loads, by plain concatenation onto the returned storage path.
	 */
	private static final String recordDir = ExternalStoragePaths.getExternalStoragePath() + "EmiCall/record/";
	/**
	 * Length in milliseconds of the most recent recording that finishRecord accepted.
	 */
	public static long lastDuration = 0;
	private Context context;
	private Dialog dialog;
	private RecordFinishListener listener;
	private MediaRecorder recorder;
	/**
	 * True only between a successful startRecording and stopRecording; stopRecording and
	 * finishRecord check it, so calling them again does nothing.
	 */
	public boolean recording = false;
	private long startTime;
	private Handler resetHandler;
	private Handler volumeHandler;
	private AmplitudeThread amplitudeThread;
	
	//声音实时显示相关参数
	private Canvas canvas = null;
	private Paint paint = null;
	private int sampleCount = 50;
	private int[] amplitudes = new int[sampleCount];
	/**
	 * Holds four floats per sample (x0, y0, x1, y1) in the layout Canvas.drawLines expects, so 50
	 * samples need 200 floats.
	 */
	private float[] wavePoints = new float[sampleCount<<2];
	/**
	 * Multiplied by n<<2, so sample n is drawn at x = 8n + 10; for example, sample 3 sits at x =
	 * 34.
	 */
	private int spacing = 2;
	private boolean drawEnabled = false;	

	
	private TextView hintText;
	private String savePath = null;
	private Timer tickTimer = null;
	private Timer permissionTimer = null;
	private Handler timeHandler;
	/**
	 * startRecord sets it to false, AmplitudeThread sets it to true on the first non-zero
	 * amplitude, and NoPermissionTask reads it one second after the start.
	 */
	private boolean audioReceived = true;
	
	static private TextView timerText;
	private static ImageView volumeImage;
	/**
	 * Indexed by msg.what in VolumeHandler, so valid message codes run from 0 to 5.
	 */
	private static int[] volumeIcons = {R.drawable.mac_vol_0_icon,
		R.drawable.mac_vol_1_icon,
		R.drawable.mac_vol_2_icon,
		R.drawable.mac_vol_3_icon,
		R.drawable.mac_vol_4_icon,
		R.drawable.mac_vol_5_icon};

	public RecordButton(Context context) 
	{
		super(context);
		this.context = context;
		initSounds();
	}
	public RecordButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initSounds();
	}
	public RecordButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initSounds();
	}
	/**
	 * Hands the id to a new RecordButtonSoundThread instead of playing on the calling thread; it
	 * does nothing if no SoundPool exists.
	 */
	private void playSound(int soundId){
		if(this.soundPool != null)
		{
			RecordButtonSoundThread thread = new RecordButtonSoundThread(this, "PlaySound", soundId);
			thread.start();
		}
	}
	public void setSavePath(String path)
	{
		savePath = path;
	}
	public void setOnFinishedRecordListener(RecordFinishListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The no-argument Handler constructors bind to the Looper of the constructing thread, so the
	 * button must be created on a thread that has one. SoundPool.load returns ids at once and
	 * loads the sounds asynchronously. The ids go into static fields, so the last instance created
	 * sets them for all.
	 */
	private void initSounds(){
		timeHandler = new TimeHandler();
		resetHandler = new ResetHandler();
		volumeHandler = new VolumeHandler();
		this.soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
		this.startSoundId = this.soundPool.load(context, R.raw.start_talk, 1);
		this.endSoundId = this.soundPool.load(context, R.raw.end_talk, 1);
	}
	/**
	 * Does nothing until startRecord has created the dialog. The bounds use strict inequalities,
	 * so a touch at exactly x = 0 counts as outside; for a 200-pixel-wide button, x = -5 switches
	 * to the delete icon and the release hint.
	 */
	public void setInButton(MotionEvent event){
		if(dialog != null)
		{
			boolean v = (event.getX() > 0 && event.getX() < this.getWidth() && event.getY() > 0 && event.getY() < this.getHeight());
			
			{
				if(v == false){
					hintText.setText(getContext().getString(R.string.unhold_send));
					volumeImage.setBackgroundResource(R.drawable.tips_delete_icon);
					inButton = false;
				}else{
					hintText.setText(getContext().getString(R.string.please_speak));
					volumeImage.setBackgroundResource(R.drawable.mac_vol_0_icon);
					inButton = true;
				}
			}
		}
	}
	
	public static interface RecordFinishListener
	{
		public void onRecordFinished(String path);
	}
	private DialogInterface.OnDismissListener dismissListener = new RecordButtonDismissListener(this);
	
	static final class VolumeHandler extends Handler
	{
		public final void handleMessage(Message msg)
		{
			if(inButton)
			{
				volumeImage.setBackgroundResource(volumeIcons[msg.what]);
			}
		}
	}
	
	/**
	 * Cancels the second counter and clears the timer text. NoPermissionTask posts it, and
	 * finishRecord posts it 500 ms after a recording that was too short.
	 */
	final class ResetHandler extends Handler
	{
		public final void handleMessage(Message msg)
		{
			if (tickTimer != null)
			{
				tickTimer.cancel();
				tickTimer = null;
			}
			timerText.setText("");
		}
	}
	
	/**
	 * Formats a whole number of seconds as "0:ss"; for example, 7 becomes "0:07" and 12 becomes
	 * "0:12".
	 */
	static final class TimeHandler extends Handler
	{
		public final void handleMessage(Message msg)
		{

			   String showTime = null;
			   if((Integer)msg.obj > 9){
			     showTime = "0:" + (Integer)msg.obj;
			   }else{
			     showTime = "0:0" + (Integer)msg.obj;
			   }
			   timerText.setText(showTime);
			
		}
	}
	/**
	 * Runs on the Timer thread and posts the count through timeHandler so the TextView is updated
	 * on the handler's thread; the first run, at delay 0, sends 0.
	 */
	private final class TickTask extends TimerTask
	{
		int count = 0;
		
		public final void run()
		{
			timeHandler.sendMessage(timeHandler.obtainMessage(1, count));
			count++;
		}
	}   
	
	// Fires once after start: if no amplitude has been read yet, recording is assumed to be denied
	private final class NoPermissionTask extends TimerTask
	{
		int count = 0;		
		public final void run()
		{
			if(!audioReceived)
			{
				Message message = resetHandler.obtainMessage();
				resetHandler.sendMessage(message);
				Intent noPermissionIntent = new Intent("no_record_permission");
				context.sendBroadcast(noPermissionIntent);
				Logger.info("RecordButton", "broadcast no record permission");
			}
		}
	}	
	
	/**
	 * The dialog is built before the storage checks, so a failed check returns false without
	 * showing it. hasSpaceFor is asked for 512,000 bytes.
	 */
	public final boolean startRecord()
	{		
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.recording_layout, null);
		this.volumeImage = (ImageView)layout.findViewById(R.id.img_speak);
		hintText = (TextView)layout.findViewById(R.id.txt_speak);
		dialog = new Dialog(getContext(), R.style.like_toast_dialog_style);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(dismissListener);
		
		if(!FileUtils.isSdCardMounted()){
			Toast.makeText(getContext(), R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		boolean hasSpace = FileDownloadTask.hasSpaceFor(1000 * 512L);
		if (!hasSpace) {
			Toast.makeText(getContext(), R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			return false;
		}

		inButton = true;
		recording = startRecording();
		// Cleared right before the permission timer is scheduled, so the one-second check only
		// sees amplitudes read for this recording.
		audioReceived = false;
		permissionTimer = new Timer();
		// Scheduled whether or not the recorder started.
		permissionTimer.schedule(new NoPermissionTask(), 1000);
		if(recording)
		{
			dialog.show();
			amplitudeThread = new AmplitudeThread();
			amplitudeThread.start();
			tickTimer = new Timer();
			// Fires at once and then every 1000 ms, so the display reads 0:00, 0:01, and so on.
			tickTimer.scheduleAtFixedRate(new TickTask(), 0, 1000);			
		}
		else
		{
			// recording is false at this point, so stopRecording does nothing and only the dialog
			// is dismissed.
			cancelRecord();
		}
		return recording;
	}
	public final void finishRecord()
	{
		if(recording)
		{
			Logger.info("RecordButton", "finishRecord!");
			long intervalTime = System.currentTimeMillis() - startTime;
			Logger.info("RecordButton", "intervalTime:" + intervalTime);
			// For example, a release 800 ms after startTime shows the short-record toast,
			// schedules the reset and cancels, and the listener is not called.
			if(recording && (intervalTime < 1000)){
				Toast.makeText(getContext(), getContext().getString(R.string.short_record),	Toast.LENGTH_SHORT).show();
				timerText.setText("");
				resetHandler.sendEmptyMessageDelayed(0, 500);
				cancelRecord();
			}else{
        stopRecording();
        if(dialog != null)
        {
          dialog.dismiss();
        }
        RecordButton.lastDuration = intervalTime;
        if(listener != null)
        {
          listener.onRecordFinished(savePath);
        }
			}
		}
	}
	public final void cancelRecord()
	{
		stopRecording();
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
	SurfaceView waveSurface= null;
	private Rect clipRect = null;
	/**
	 * A non-null surface turns drawing on and zeroes the level history; passing null leaves
	 * drawEnabled as it was.
	 */
	public final void setWaveSurface(SurfaceView surface)
	{
		this.waveSurface = surface;
		if(this.waveSurface != null)
		{
			Logger.info("RecordButton", "mSurfaceView.getHeight():" + waveSurface.getHeight());
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(4);
			
			drawEnabled = true;
			for (int i = 0; i < sampleCount; i++)
			  amplitudes[i] = 0;				
		}
	}
	/**
	 * Acts only when a surface was set; it also stops AmplitudeThread, which ends the amplitude
	 * polling that sets audioReceived.
	 */
	public final void stopWaveDisplay()
	{
		if(waveSurface != null)
		{
			drawEnabled = false;
			if(amplitudeThread != null)
			{
				amplitudeThread.stopRunning();
				amplitudeThread = null;
			}																		
		}
	}
    private boolean waveVisible = false;
    private int waveLimit = 30;
	private final class AmplitudeThread extends Thread
	{
		private volatile boolean running = true;
	    private int k = 0;
	    public final void stopRunning()
	    {
	        running = false;
	    }

	    public final void run()
	    {
	        while (running) {
	            // The loop also stops once stopRecording has set recorder to null.
	            if (!(recorder != null) || !running) {
	                break;
	            }
	            try {
	            int j = recorder.getMaxAmplitude();
		        // A zero reading means no new peak since the last call, so it is skipped without
		        // drawing.
		        if (j == 0)
		          continue;
		        audioReceived = true;
		        // Gives 10·log10 of the peak. For example, 1000 gives 30 and maps to level 3, and
		        // 20000 gives about 43 and maps to level 14.
		        int volume = (int)((10D * Math.log(j)) / Math.log(10D));
		        if(volume < 30){k = 1;}
		        else if(volume < 33){k = 3;}
		        else if(volume < 36){k = 5;}
		        else if(volume < 39){k = 7;}
		        else if(volume < 42){k = 11;}
		        else{k = 14;}
		        // The newest level goes into the last slot. The loop below shifts every slot one
		        // place left, so the display scrolls by one sample on each drawn frame; frames are
		        // drawn only while drawEnabled is true.
		        amplitudes[sampleCount - 1] = k;
            	
    		  	if(!drawEnabled) continue;
		  		canvas = waveSurface.getHolder().lockCanvas();
        		if(canvas != null)
        		{  
        		    Paint clearPaint =new Paint();  
        		    // CLEAR mode wipes every pixel of the surface before the new frame is drawn.
        		    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));  
        		    canvas.drawPaint(clearPaint);        		  	    
        		    for(int n = 0; n < sampleCount - 1; n++)
        		    {
        		    	amplitudes[n] = amplitudes[n + 1];
        		    	// Each sample becomes a vertical line centred on half the surface height
        		    	// and 6·level long; for example, level 5 on a 100-pixel surface runs from
        		    	// y = 65 to y = 35.
        		    	wavePoints[n<<2] = (n<<2) * spacing + 10;
        		    	wavePoints[(n<<2) + 2] = (n<<2) * spacing + 10;
        		    	wavePoints[(n<<2) + 1] = waveSurface.getHeight() / 2 + amplitudes[n] * 3;    
        		    	wavePoints[(n<<2) + 3] = waveSurface.getHeight() / 2 - amplitudes[n] * 3; 
        		    }
        		    // The loop stops before the last index, so the newest sample's line is filled
        		    // in here.
        		    wavePoints[(sampleCount - 1)<<2] = ((sampleCount - 1)<<2) * spacing + 10;
        		    wavePoints[((sampleCount - 1)<<2) + 2] = ((sampleCount - 1)<<2) * spacing + 10;
        		    wavePoints[((sampleCount - 1)<<2) + 1] = waveSurface.getHeight() / 2 + amplitudes[sampleCount - 1] * 3;    
        		    wavePoints[((sampleCount - 1)<<2) + 3] = waveSurface.getHeight() / 2 - amplitudes[sampleCount - 1] * 3; 
 
        		    canvas.drawLines(wavePoints, paint);
          		  	waveSurface.getHolder().unlockCanvasAndPost(canvas);
        		}
        		else
        		{
        			// no canvas to draw on: stop sampling
        			break;
        		}
            }
    		catch (Exception e2) {
    			// Any exception, including one thrown while the recorder is stopped from another
    			// thread, ends the thread.
    			break;
    		}
	      }
	   }
	}
	/**
	 * Blocks the calling thread for 300 ms after playing the start sound. The MediaRecorder calls
	 * follow the order the platform requires: source, then format, then output file and encoder,
	 * then prepare and start. Any exception makes it return false, and startTime is set only on
	 * success.
	 */
	private boolean startRecording()
	{
		//stop the voiceplayer first
		//播放语音消息
		Intent i = new Intent();
		i.putExtra("play_state_str", "play_stop");//停止播放语音消息
		VoicePlayer.getInstance(context).onCommand2(i);

		// The file name is the current time in milliseconds followed by "_record.emi".
		savePath = (new StringBuilder()).append(recordDir).append(String.valueOf(System.currentTimeMillis())).append("_record.emi").toString();

		playSound(this.startSoundId);
		File recordFoler = new File(recordDir);
		if(!recordFoler.exists()){
			recordFoler.mkdirs();
		}
		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}	

		try{      
			File mRecording = new File(savePath);
			if(!mRecording.exists())
				mRecording.createNewFile();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setOutputFile(savePath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			recorder.prepare();
			recorder.start();
		} catch(Exception e) {
			return false;
		}
		startTime = System.currentTimeMillis();
		return true;
	}
	/**
	 * Blocks for 200 ms before stopping. A RuntimeException from stop is swallowed. The finally
	 * block still releases the recorder and sets it to null, and that null is what also ends
	 * AmplitudeThread's loop.
	 */
	private void stopRecording()
	{
		if(recording)
		{
			recording = false;
			Logger.info("RecordButton", "StopRecording!");

			try{
				Thread.sleep(200);  
				if (recorder != null){
					recorder.stop();
					recorder.reset(); 
				}
				if (tickTimer != null)
				{
					tickTimer.cancel();
					tickTimer = null;
				}
				playSound(this.endSoundId);
			} catch(InterruptedException e){
				e.printStackTrace();
			}
			catch (RuntimeException e) {
			}
			finally
			{
				recorder.release();
				recorder = null;
			}
		}
	}

	/**
	 * Writes a static field that TimeHandler and the finish and reset paths dereference, so it
	 * must be called before startRecord.
	 */
	public void setTimer(TextView timer) {
		timerText = timer;
	}

}
