/*
 * Snaps the range seek bar to one of three stops when the user lets go, and sets the activity's
 * range string to match. The other two callbacks only log.
 */
package com.obvaren.emicall.ui;

import android.widget.SeekBar;

import com.obvaren.emicall.utils.Logger;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CheckInModifyActivity activity;

    SeekBarListener(CheckInModifyActivity checkInModifyActivity) {
        activity = checkInModifyActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        Logger.info("CheckInModifyActivity", "onProgressChanged()..., change:" + progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
        Logger.info("CheckInModifyActivity", "onStartTrackingTouch()..., start: =>" + seekbar.getProgress());
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        Logger.info("CheckInModifyActivity", "onStopTrackingTouch()..., stop: >" + seekbar.getProgress());
        int progress = seekbar.getProgress();
        // Below 30 snaps to 0 with range "50", 30 to 69 snaps to 50 with "100", and 70 and above
        // snaps to 100 with "150". For example, 65 becomes 50 with range "100".
        if (progress < 30) {
            // setProgress from code calls onProgressChanged with fromUser false, which only logs.
            seekbar.setProgress(0);
            activity.range = "50";
        } else if (progress >= 30 && progress < 70) {
            seekbar.setProgress(50);
            activity.range = "100";
        } else {
            seekbar.setProgress(100);
            activity.range = "150";
        }
    }
}
