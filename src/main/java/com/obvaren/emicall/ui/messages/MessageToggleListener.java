/*
 * Mirrors the switch state onto notifyToggle and stores it in prefs under the meeting's mid.
 */
package com.obvaren.emicall.ui.messages;

import android.widget.CompoundButton;

final class MessageToggleListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {

	final MessageDisplayActivity activity;

	MessageToggleListener(MessageDisplayActivity messagedisplayactivity) {
		activity = messagedisplayactivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked) {
		activity.notifyToggle.setChecked(ischecked);
		// Nothing is stored when meetingRecord is null, although the toggle is still updated.
		if (!ischecked && activity.meetingRecord != null)
			activity.prefs.put(activity.meetingRecord.getMid(), false);
		else if (activity.meetingRecord != null)
			activity.prefs.put(activity.meetingRecord.getMid(), true);
	}
}
