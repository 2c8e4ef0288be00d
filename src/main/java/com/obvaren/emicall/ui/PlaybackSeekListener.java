/*
 * Seek bar listener that moves the detail screen's player to the bar's position; the drag start
 * and stop callbacks do nothing.
 */
package com.obvaren.emicall.ui;

import android.widget.SeekBar;

final class PlaybackSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final ConferenceDetailActivity detailActivity;

    PlaybackSeekListener(ConferenceDetailActivity activity) {
        detailActivity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
        // Seek bar dragging started
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        // Seek bar dragging stopped
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress,
                                  boolean fromUser) {
        // Seeks only while playing, so moving the bar while paused has no effect; the bar counts
        // seconds and seekTo takes milliseconds, so 30 becomes 30000.
        if(detailActivity.mediaPlayer != null && detailActivity.mediaPlayer.isPlaying()) {
            detailActivity.mediaPlayer.seekTo(seekbar.getProgress() * 1000);
        }
    }
}
