/*
 * Keeps the group list current when a group query succeeds. It finds the cached group entry whose
 * number matches the broadcast meeting id. It then updates that entry's member count, adds the
 * member tree nodes and refreshes the tree.
 */
package com.obvaren.emicall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebMeeting;

final class GroupUpdateReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals("GROUP_UPDATE_SUCC_BROADCAST"))
		{
			String type = intent.getStringExtra("GROUP_UPDATE_TYPE");
			String mResponse = intent.getStringExtra("GROUP_UPDATE_RESULT");
			WebMeeting group = (WebMeeting)intent.getSerializableExtra("GROUP_EDIT");
			// Only a GROUP_QUERY update with a meeting attached and an empty result string is
			// applied. Other update types are ignored here.
			if(group != null && type.equals("GROUP_QUERY") && mResponse.equals(""))
			{
				for(ContactItem entry : this.fragment.allsCache)
				{
					if(entry.isGroup && entry.number.equals(group.getMid()))
					{
						String[] members = group.getUid().split(",");
						ContactItem item = entry;
						item.other_phone = ("" + members.length);
						// The entry is changed in place inside allsCache, so the refresh shows the
						// new count and members.
						this.fragment.addTreeNode(item, members);
						this.fragment.refreshTree();
						// The loop stops after the first matching group.
						break;
					}
				}
			}
		}
	}

	GroupUpdateReceiver(GroupContactsListFragment fragment)
	{
		this.fragment = fragment;
	}

	final GroupContactsListFragment fragment;
}
