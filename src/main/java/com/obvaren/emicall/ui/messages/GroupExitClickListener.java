/*
 * Leaves a group when the user confirms in the exit dialog: it announces the exit, removes the
 * group's draft, leaves or dissolves the group, and then closes the screen.
 */
package com.obvaren.emicall.ui.messages;

import android.view.View;

import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.api.ChatMessage;
import com.obvaren.emicall.utils.Logger;

final class GroupExitClickListener implements
		android.view.View.OnClickListener {

	final MessageDisplayActivity activity;

	GroupExitClickListener(MessageDisplayActivity messagedisplayactivity) {
		activity = messagedisplayactivity;
	}

	@Override
	public final void onClick(View view) {
		// The broadcast carries the mid so other components can drop the group.
		android.content.Intent intent = new android.content.Intent(
				"ACTION_GROUP_EXIT_DELETE");
		intent.putExtra("mid", activity.meeting.getMid());
		activity.sendBroadcast(intent);
		// Drafts are stored under a SIP address, for example mid "m1" on host "h" gives
		// "sip:m1@h", so the same form must be built here for the delete to match.
		String draft_group_id = (new StringBuilder("sip:"))
				.append(activity.meeting.getMid()).append("@")
				.append(WebUrlManager.getInstance().getServerHost())
				.toString();
		Logger.info(
				"MessageDisplayActivity",
				(new StringBuilder("message_draft_group_id:"))
						.append(draft_group_id).toString());
		activity.getContentResolver().delete(
				ChatMessage.DRAFT_URI, "messages_group_id=?",
				new String[] { draft_group_id });
		activity.leaveOrDissolveGroup();
		// The dialog is cancelled before finish so it is not left attached to a finished activity.
		activity.deleteDialog.cancel();
		activity.finish();
	}
}
