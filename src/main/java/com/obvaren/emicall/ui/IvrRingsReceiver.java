/*
 * Reacts to broadcasts while the IVR ringtone screen is open. When a recorded ring finishes or
 * pauses, it resets the wave display. A ring-exit broadcast closes the activity. A missing record
 * permission resets the record controls and turns recording off.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.utils.Logger;

final class IvrRingsReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Logger.info("IVRRingsActivity", "onReceive()..., action:" + action);

		if (action.equals("play_update_item"))
		{
			FileItem aFile = (FileItem)intent.getSerializableExtra("play_file_item");
			// Only the finish and pause states reset the wave view. Other play states leave it
			// animating.
			if (aFile.getPlayState().equals("play_finish") || aFile.getPlayState().equals("play_pause"))
			{
				Logger.info("IVRRingsActivity", "record rings play finish or pause!");
				if (this.activity.waveAnimation != null)
				{
					this.activity.waveAnimation.stop();
					this.activity.resetWaveAnimation();
				}
                // The start-play icon and the grey time color show that playback has stopped.
                this.activity.recordWaveView.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.img_record_rings_start_play_icon));
                this.activity.recordTimeView.setTextColor(Color.parseColor("#9b9b9b"));
			}
			return;
        }
		else if (action.equals(RingsTypeActivity.ringExit))
		{
			this.activity.finish();
			return;
		}
		else if(action.equals("no_record_permission"))
		{
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.not_open_record_permission), Toast.LENGTH_SHORT).show();
			this.activity.allowRecord = false;
			this.activity.recordButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.btn_record_ringspress_before));
			this.activity.recordButton.clearWaveSurface();
			// A false toggle means recording is in progress. The recording is cancelled, the
			// toggle is flipped back and the max-length timer is stopped.
			if (!this.activity.recordToggle)
			{
				Logger.info("IVRRingsActivity", "mStartRecording:" + this.activity.recordToggle);
				this.activity.recordButton.cancelRecord();
				this.activity.recordToggle = !this.activity.recordToggle;
				if(this.activity.maxTimer != null)
				{
					this.activity.maxTimer.cancel();
					this.activity.resetMaxTimer();
				}
			}
			// allowRecord and recordEnabled are both cleared, so recording stays off after the
			// permission is denied. Any other action is ignored.
			this.activity.recordEnabled = false;
			Logger.info("IVRRingsActivity", "NO_RECORD_PERMISSION");
			return;
		}
		else
			return;
	}

	IvrRingsReceiver(IVRRingsActivity activity)
	{
		this.activity = activity;
	}

	final IVRRingsActivity activity;
}
