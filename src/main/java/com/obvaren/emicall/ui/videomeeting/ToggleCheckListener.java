/*
 * Applies each toolbar switch's new state to the screen's engine object. Checked sets the
 * microphone or speaker volume to 0 or turns every video stream off. Unchecked sets the volume to
 * 65534 or turns the streams back on.
 */
package com.obvaren.emicall.ui.videomeeting;

import android.widget.CompoundButton;

import com.obvaren.emicall.R;

/** Toolbar switches (checked = off): microphone, loudspeaker and the video streams of the engine. */
final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
	final VideoMeetingActivity activity;

	ToggleCheckListener(VideoMeetingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.iv_microphone:
			activity.mibevoApplication.SetMicrophoneVolume(isChecked ? 0 : 65534);
			break;
		case R.id.iv_video_volume:
			activity.mibevoApplication.SetSpeakerVolume(isChecked ? 0 : 65534);
			break;
		case R.id.iv_video:
			if (isChecked) {
				activity.mibevoApplication.DisableAllVideoStreams();
			} else {
				activity.mibevoApplication.EnableAllVideoStreams();
			}
			break;
		// Any other button that shares this listener is ignored.
		default:
			break;
		}
	}
}
