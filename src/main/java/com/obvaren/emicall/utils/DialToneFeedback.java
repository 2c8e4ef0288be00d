/*
 * Gives keypad feedback as a short tone, a vibration, or both, following stored preferences and
 * the device ringer mode. refresh must run first: it reads the settings, builds or releases the
 * ToneGenerator and timer, and records the ringer mode. playTone uses that state, starts a tone
 * and schedules StopToneTask to end it 100 ms later on the timer thread. The lock guards the
 * generator and timer across that thread, refresh, playTone and release.
 */
package com.obvaren.emicall.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public final class DialToneFeedback {

	private int streamType;
	private boolean streamControlled;
	private ToneGenerator toneGenerator = null;
	/**
	 * Read only in refresh, so a ringer change made later is not seen until the next refresh.
	 */
	private int ringerMode;
	private Object lock = new Object();
	private Activity activity;

	private boolean toneEnabled = false;
	private boolean vibrateEnabled = false;

	private Vibrator vibrator = null;
	private PreferenceStore2 settings;

	private Timer timer = null;

	/**
	 * Runs on the timer thread; it takes the lock so it cannot stop a generator while release is
	 * freeing it.
	 */
	final class StopToneTask extends TimerTask {

		@Override
		public final void run()
		{
			synchronized (DialToneFeedback.this.lock)
			{
				if (DialToneFeedback.this.toneGenerator != null)
				{
					DialToneFeedback.this.toneGenerator.stopTone();
				}
			}
		}
	}
	
	public DialToneFeedback(Activity activity)
	{
		this.activity = activity;
		streamControlled = false;
		streamType = 3;
		settings = new PreferenceStore2(activity);
	}

	public final void refresh()
	{
		toneEnabled = settings.isToneEnabled();
		vibrateEnabled = settings.isVibrateEnabled();
		if (toneEnabled)
		{
			synchronized (lock)
			{
				if (timer == null)
					timer = new Timer("Dialtone-timer");
				if (toneGenerator == null)
				{
					// The ToneGenerator constructor can throw RuntimeException; the generator then
					// stays null and playTone skips the tone but still vibrates.
					try
					{
						toneGenerator = new ToneGenerator(streamType, 80);
						if (!streamControlled)
						{
							activity.setVolumeControlStream(streamType);
						}
					}
					catch (RuntimeException re)
					{
						toneGenerator = null;
					}
				}
			}
		}
		else
		{
			// Releases the generator and cancels the timer under the lock.
			release();
		}
		if (vibrateEnabled)
		{
			if (vibrator == null)
			{
				vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
			}
		}
		else
		{
			vibrator = null;
		}
		ringerMode = ((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	}

	public final void release()
	{
		synchronized (lock) {
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}
	}

	/**
	 * ringerMode 2 is AudioManager.RINGER_MODE_NORMAL (vibrate, then tone), and 1 is
	 * RINGER_MODE_VIBRATE (vibrate only); any other mode does nothing.
	 */
	public final void playTone(int tone)
	{
		switch(ringerMode)
		{
		default:
			break;
		case 2:
			if(vibrateEnabled)
				vibrator.vibrate(50L);
			if(!toneEnabled)
				break;
			synchronized(lock)
			{
				if(toneGenerator == null)
					break;
				toneGenerator.startTone(tone);
				// The timer exists whenever the generator does, because refresh creates the timer
				// first and release clears both.
				timer.schedule(new StopToneTask(), 100L);
			}
			break;

		case 1:
			if(vibrateEnabled)
				vibrator.vibrate(50L);
			break;
		}
	}
}
