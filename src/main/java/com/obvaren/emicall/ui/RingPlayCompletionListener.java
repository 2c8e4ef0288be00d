/*
 * When media playback reaches its end, stops playback on the activity and then leaves test mode,
 * in that order.
 */
package com.obvaren.emicall.ui;

import android.media.MediaPlayer;

final class RingPlayCompletionListener implements MediaPlayer.OnCompletionListener {

	final IVRRingsActivity activity ;
	
	RingPlayCompletionListener(IVRRingsActivity activityRef) {
		activity=activityRef;
		
	}
	
	@Override
	public final void onCompletion(MediaPlayer player) {
		activity.stopPlayback();
		activity.exitTestMode();
        }


}
