/*
 * Runs UI updates for the group contacts fragment from message codes. Code 100 pushes the
 * fragment's current list into its adapter and redraws. Code 300 selects the first row.
 */
package com.obvaren.emicall.ui;

import android.os.Handler;
import android.os.Message;

final class GroupListHandler extends Handler
{
	@Override
	public final void dispatchMessage(Message msg)
	{
		switch(msg.what)
		{
		case 300:
			// Selecting row 0 needs both an adapter and at least one entry, or index 0 would not
			// exist.
			if (this.fragment.mAdapter != null && this.fragment.alls.size() > 0)
			{
				this.fragment.mAdapter.selectItem(0);
			}
			break;
		case 100:
			if (this.fragment.mAdapter != null)
			{
				this.fragment.mAdapter.setData(this.fragment.alls);
				this.fragment.mAdapter.notifyDataSetChanged();
			}
			break;
		default:;
		}
	}

	GroupListHandler(GroupContactsListFragment fragment)
	{
		this.fragment = fragment;
	}

	final GroupContactsListFragment fragment;
}
