/*
 * Item-click handler for the group members list. It passes the clicked row position to the members
 * activity, which shows the contact detail for that position.
 */
package com.obvaren.emicall.ui.messages;

import android.view.View;
import android.widget.AdapterView;

/**
 * 成员列表选项点击事件的监听器。
 */
final class GroupMembersItemClickListener implements AdapterView.OnItemClickListener{
	final GroupMembersActivity activity;

	GroupMembersItemClickListener(GroupMembersActivity groupmembersactivity)
	{
		activity = groupmembersactivity;
	}

	/* 
	 * 点击选项后的响应
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		//进入选项视图
		activity.showContactDetail(position);
	}

}
