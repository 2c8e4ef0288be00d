/*
 * Reacts to broadcasts for the ring recording screen of EnterpriseRingsActivity, branching on the
 * action string. A playback update whose state is finished or paused stops the play animation and
 * restores the idle play icon and the grey time text. The ring exit action closes the activity. A
 * missing record permission shows a toast and resets the record button, the wave surface, the
 * recording flag, the timer and the saving state.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.SurfaceView;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.FileItem;
import com.obvaren.emicall.utils.Logger;
import com.obvaren.emicall.widgets.VoiceRecordButton;

final class RingsStateReceiver extends BroadcastReceiver {

    final EnterpriseRingsActivity activity;

    RingsStateReceiver(EnterpriseRingsActivity enterpriserings)
    {
        super();
        activity = enterpriserings;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.info("EnterpriseRingsActivity", (new StringBuilder("onReceive()..., action:")).append(action).toString());
        if (action.equals("play_update_item"))
        {
            FileItem fileItem = (FileItem)intent.getSerializableExtra("play_file_item");
            // Any other play state leaves the views unchanged.
            if (fileItem.getPlayState().equals("play_finish") || fileItem.getPlayState().equals("play_pause"))
            {
                Logger.info("EnterpriseRingsActivity", "record rings play finish or pause!");
                // The animation is stopped and reset only if one exists, but the icon and the text
                // colour are restored either way.
                if (activity.recordPlayAnimation != null)
                {
                    activity.recordPlayAnimation.stop();
                    activity.resetPlayAnimation();
                }
                activity.recordPlayWaveView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_record_rings_start_play_icon));
                activity.recordPlayTimeView.setTextColor(Color.parseColor("#9b9b9b"));
            }
        } else
        if (action.equals(RingsTypeActivity.ringExit))
            activity.finish();
        else
        if (action.equals("no_record_permission"))
        {
            Toast.makeText(activity, activity.getResources().getString(R.string.not_open_record_permission), Toast.LENGTH_SHORT).show();
            activity.autoPlay = false;
            activity.voiceRecordButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_record_ringspress_before));
            VoiceRecordButton voicerecordbutton = activity.voiceRecordButton;
            SurfaceView surfaceview = activity.audioWaveSurface;
            voicerecordbutton.clearWaveSurface();
            // Inside this branch recordEnabled was false, and the lines below invert it after
            // cancelling the recording.
            if (!activity.recordEnabled)
            {
                Logger.info("EnterpriseRingsActivity", (new StringBuilder("mStartRecording:")).append(activity.recordEnabled).toString());
                activity.voiceRecordButton.cancelRecord();
                boolean flag;
                if (!activity.recordEnabled)
                    flag = true;
                else
                    flag = false;
                activity.recordEnabled = flag;
                // The timer may be absent, so it is cancelled and reset only when set.
                if (activity.recordTimer != null)
                {
                    activity.recordTimer.cancel();
                    activity.resetRecordTimer();
                }
            }
            // Saving is cleared on every permission failure, whichever branch ran above.
            activity.saving = false;
            Logger.info("EnterpriseRingsActivity", "NO_RECORD_PERMISSION");
        }
    }
}
