/*
 * When playback finishes, puts the detail screen back in its starting state: it resets the player
 * if one exists, clears the play state, stops the wave animation, sets both time labels and the
 * progress bar to zero, and refreshes the play button.
 */
package com.obvaren.emicall.ui;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final ConferenceDetailActivity detailActivity;

    PlaybackCompletionListener(ConferenceDetailActivity activity) {
        detailActivity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer m) {
        if(detailActivity.mediaPlayer != null) {
            detailActivity.mediaPlayer.reset();
        }
        ConferenceDetailActivity.resetPlayState(detailActivity);
        detailActivity.waveView.stop();
        detailActivity.playNowView.setText(ConferenceDetailActivity.formatPlayTime(detailActivity, 0));
        detailActivity.waveView.setText(ConferenceDetailActivity.formatPlayTime(detailActivity, 0));
        detailActivity.progressBar.setProgress(0);
        detailActivity.updatePlayButton();
    }
}
