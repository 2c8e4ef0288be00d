/*
 * Handles clicks on the group screen by view id: back, member list, delete group, rename, add
 * members and remove members. Each action that reaches the server first checks the network and
 * shows the same toast when it is unavailable.
 */
package com.obvaren.emicall.ui.messages;

import android.view.View;
import android.widget.Toast;

import com.obvaren.emicall.R;
import com.obvaren.emicall.utils.FileUtils;
import com.obvaren.emicall.utils.Logger;

final class MessageActionClickListener implements
		android.view.View.OnClickListener {

	final MessageDisplayActivity activity;

	MessageActionClickListener(MessageDisplayActivity messagedisplayactivity) {
		activity = messagedisplayactivity;
	}

	@Override
	public final void onClick(View view) {
		boolean flag = false;
		if (view.getId() == R.id.txt_back)
			activity.finish();
		else if (view.getId() == R.id.rl_group) {
			// Passes the full member list to the members screen.
			android.content.Intent intent = new android.content.Intent(
					activity.app, com.obvaren.emicall.ui.messages.GroupMembersActivity.class);
			intent.putExtra("GroupMember", activity.members);
			boolean flag1 = flag;
			// Group management is shown only when groupType is "0" or "10"; any other value, or
			// null, leaves it false.
			if ("0".equals(activity.groupType))
				flag1 = true;
			if ("10".equals(activity.groupType))
				flag1 = true;
			intent.putExtra("isShowGroupManager", flag1);
			activity.startActivity(intent);
		} else if (view.getId() == R.id.txt_meet_del) {
			if (!FileUtils.isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Deleting the group goes through a confirmation dialog rather than acting
				// directly.
				activity.showDeleteDialog();
			}
		} else if (view.getId() == R.id.rl_edit) {
			if (!FileUtils.isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
						.show();
			} else {
				android.content.Intent intent1 = new android.content.Intent(
						activity,
						com.obvaren.emicall.ui.messages.MessageDisplayNameActivity.class);
				// The current name is passed so the rename screen can prefill it; the new name
				// comes back to the activity's onActivityResult with request code 300.
				intent1.putExtra("oldname", activity.meeting.getMname());
				activity.startActivityForResult(intent1, 300);
			}
		} else if (view.getId() == R.id.rl_content_add) {
			Logger.info(
					"MessageDisplayActivity",
					(new StringBuilder(
							"onClick()...,  rl_content_add:"))
							.append(activity.meeting == null ? null : activity.meeting.getUid()).toString());
			// Adding members also needs an active SIP registration; both failure cases show the
			// same toast.
			boolean network = FileUtils.isNetworkAvailable(activity);
			if (!network) {
				Toast.makeText(activity,
						R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
						.show();
			} else if (!activity.app.isSipActive()) {
				Toast.makeText(activity,
						R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
						.show();
			} else if (activity.meeting != null && activity.meeting.getUid() != null) {
				android.content.Intent intent2 = new android.content.Intent(
						activity,
						com.obvaren.emicall.ui.ChooseContactsActivity.class);
				intent2.putExtra("invite_type", "add_to_group");
				// The picker is limited to local contacts, and the meeting is passed so members
				// already in the group can be taken into account.
				intent2.putExtra("only_display_local_contacts", "true");
				intent2.putExtra("selected_people", activity.meeting);
				activity.startActivity(intent2);
			}
		} else if (view.getId() == R.id.rl_delete_member) {
			Logger.info(
					"MessageDisplayActivity",
					(new StringBuilder(
							"onClick()...,  rl_content_del:"))
							.append(activity.members.size()).toString());
			if (!FileUtils.isNetworkAvailable(activity)) {
				Toast.makeText(activity,
						R.string.can_not_filetrans_file, Toast.LENGTH_SHORT)
						.show();
			} else {
				android.content.Intent intent3 = new android.content.Intent(
						activity,
						com.obvaren.emicall.ui.ReceptionDeleteActivity.class);
				// Only the members' numbers are sent; the chosen removals come back with request
				// code 200.
				intent3.putExtra("GROUP_DISPLAY_GROUP", MessageDisplayActivity.getMemberNumbers(activity.members));
				intent3.putExtra("type", "message");
				activity.startActivityForResult(intent3, 200);
			}
		}
	}
}
