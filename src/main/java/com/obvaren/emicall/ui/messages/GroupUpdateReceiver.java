/*
 * Reacts to group update broadcasts for the open group screen: a deletion closes the screen, and
 * other updates refresh the cached meeting, the member list or the displayed name.
 */
package com.obvaren.emicall.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.models.WebMeeting;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.utils.Logger;

final class GroupUpdateReceiver extends BroadcastReceiver {

	final MessageDisplayActivity activity;

	GroupUpdateReceiver(MessageDisplayActivity messagedisplayactivity) {
		activity = messagedisplayactivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.info("MessageDisplayActivity", (new StringBuilder(
				"onReceive()..., action:")).append(action).toString());
		if (action.equals("GROUP_UPDATE_SUCC_BROADCAST")) {
			String type = intent.getStringExtra("GROUP_UPDATE_TYPE");
			// A delete result finishes the activity at once and ignores every other extra.
			if (type.equals("GROUP_DELETE_SUCC")) {
				activity.finish();
			} else {
				WebMeeting webMeeting = (WebMeeting) intent.getSerializableExtra("GROUP_EDIT");
				if (webMeeting != null) {
					String result = intent.getStringExtra("GROUP_UPDATE_RESULT");
					Logger.info(
							"MessageDisplayActivity",
							(new StringBuilder("onReceive()..., type:")).append(type)
									.append(", result:").append(result).toString());
					// The meeting is reloaded from the database only when the broadcast concerns
					// the group on screen.
					if (activity.meeting != null
							&& activity.meeting.getMid().equals(webMeeting.getMid())) {
						DBHelper.getInstance();
						activity.meeting = DBHelper.getWebMeetingByMid(activity.meeting.getMid());
					}
					// After a member removal, the pending removed-member list is cleared whatever
					// the result.
					if (type.equals("GROUP_MINUS_SUCC") && activity.deletedMembers != null)
						activity.deletedMembers.clear();
					// Members are reloaded only when an add or remove reports the result "s";
					// other results leave the list unchanged.
					if ((type.equals("GROUP_PLUS_SUCC") || type
							.equals("GROUP_MINUS_SUCC")) && result.equals("s"))
						activity.loadMembers();
					// The name is updated only when the activity has a non-empty mid.
					if (type.equals("GROUP_UPDATE_SUCC") && activity.mid != null
							&& !"".equals(activity.mid))
						activity.nameView.setText(webMeeting.getMname());
				}
			}
		}
	}
}
