/*
 * Fills the fragment's cached list with one group entry per web meeting on a background thread,
 * then asks the adapter to reload. When the parent came from a message, only that parent's single
 * meeting is used. Otherwise all pending meetings come from the database. The fragment's isExit
 * flag is checked before the work and before each meeting, so closing the fragment stops the loop
 * early. In group mode an admin with no share path also gets one or two company-wide entries at
 * the top.
 */
package com.obvaren.emicall.ui;

import android.os.Message;

import com.obvaren.emicall.R;
import com.obvaren.emicall.account.WebUrlManager;
import com.obvaren.emicall.db.DBHelper;
import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebMeeting;

import java.util.ArrayList;
import java.util.List;

final class GroupLoaderThread extends Thread
{
	@Override
	public final void run()
	{
		// The index stays 0, so each extra entry is inserted at the front of the list.
		int i = 0;
		if (this.fragment.isExit)
		{
			return;
		}
		List<WebMeeting> meetings = new ArrayList<WebMeeting>();
		if(this.fragment.parent != null && this.fragment.parent.isFromMessage)
		{
			if(this.fragment.parent.webMeeting != null)
				meetings.add(this.fragment.parent.webMeeting);
		}
		else
		{
			DBHelper.getInstance();
			List<WebMeeting> all = DBHelper.getPendingWebMeetings();
			meetings = all;
		}
		for(WebMeeting meeting : meetings)
		{
			if (this.fragment.isExit)
			{
				return;
			}
			ContactItem item = new ContactItem();
			item.isGroup = true;
			item.displayname = meeting.getMname();
			item.number = meeting.getMid();
			// The member count is the number of comma-separated uids. For example, "a,b,c" gives
			// other_phone "3".
			String[] numbers = meeting.getUid().split(",");
			item.other_phone = ("" + numbers.length);
			item.parent = null;
			item.layoutLevel = 0;
			// Outside group mode, a meeting with more than one member is added as the tree node
			// that addTreeNode builds from its members. A single-member meeting is added as a
			// plain row.
			if (!this.fragment.groupMode)
			{
				if (numbers.length > 1)
				{
					this.fragment.allsCache.add(this.fragment.addTreeNode(item, numbers));
				}
				else
				{
					this.fragment.allsCache.add(item);
				}
			}
			else
			{
				this.fragment.allsCache.add(item);
			}
		}
		if (this.fragment.groupMode && (this.fragment.sharePath == null) && WebUrlManager.getInstance().isAdmin())
		{
			ContactItem all = new ContactItem();
			all.isGroup = true;
			all.displayname = this.fragment.app.getResources().getString(R.string.company_bbs);
			all.number = "w_all";
			all.other_phone = "0";
			all.parent = null;
			all.layoutLevel = i;
			// If national mode is on, "n_all" is then also inserted at index 0, so the final order
			// is n_all, w_all, and then the meetings.
			this.fragment.allsCache.add(i, all);
			if (this.fragment.IS_NATIONAL_COMPANY_MODE)
			{
				ContactItem nall = new ContactItem();
				nall.isGroup = true;
				nall.displayname = this.fragment.app.getResources().getString(R.string.n_all_company_bbs);
				nall.number = "n_all";
				nall.other_phone = "0";
				nall.parent = null;
				nall.layoutLevel = i;
				this.fragment.allsCache.add(i, nall);
			}
		}
		meetings.clear();
		// The adapter must exist by now, because reloadData is called without a null check.
		this.fragment.mAdapter.reloadData();
		if (this.fragment.parent != null && this.fragment.parent.isFromMessage)
		{
			Message msg = new Message();
			msg.what = 300;
			// Code 300 is the code GroupListHandler answers by selecting the first row, so the
			// meeting that was opened from a message gets selected.
			this.fragment.syncHandler.sendMessage(msg);
		}
	}

	GroupLoaderThread(GroupContactsListFragment fragment, String name)
	{
		super(name);
		this.fragment = fragment;
	}

	final GroupContactsListFragment fragment;
}
