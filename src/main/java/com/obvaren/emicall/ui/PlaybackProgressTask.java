/*
 * Runnable that copies the current playback position, in whole seconds, from the progress thread's
 * activity onto its progress bar and wave label.
 */
package com.obvaren.emicall.ui;

final class PlaybackProgressTask implements Runnable {
    final ConferenceDetailActivity.ProgressThread owner;

    PlaybackProgressTask(ConferenceDetailActivity.ProgressThread progressthread) {
        owner = progressthread;
    }

    @Override
    public final void run() {
        // Does nothing unless the bar and player exist and audio is playing, so a paused or
        // released player leaves the display as it is.
        if(owner.activity.progressBar != null
                && owner.activity.mediaPlayer != null && owner.activity.mediaPlayer.isPlaying()) {
            owner.activity.progressBar.setProgress(owner.activity.playedSeconds);
            owner.activity.waveView.setText(ConferenceDetailActivity.formatPlayTime(owner.activity, owner.activity.playedSeconds));
        }
    }
}
