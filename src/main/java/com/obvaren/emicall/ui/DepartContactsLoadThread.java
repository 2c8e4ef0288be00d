package com.obvaren.emicall.ui;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroup;

/**
 * Named background thread that builds the top level of the contacts tree. Each group in
 * myGroupList becomes a root ContactItem marked as a group at layout level 0, with its getCount
 * value as text in other_phone. Each node from addTreeNode is added to allsCache.
 * insertContactFlag stays true during the build and is cleared before refreshTree runs.
 */
final class DepartContactsLoadThread extends Thread {

	final DepartContactsListFragment fragment;
	DepartContactsLoadThread(DepartContactsListFragment fragment, String name) {
		super(name);
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		fragment.insertContactFlag = true;
		for(WebGroup wg :fragment.myGroupList){
			ContactItem parent = new ContactItem();
			parent.isGroup = true;
			parent.isInMeeting  = false;
			parent.displayname = wg.Name;
			parent.n_uid = wg.n_gid;
			parent.n_esnhead =wg.n_esnhead;
			parent.other_phone = wg.getCount() + "";
			parent.setParent(null);
			parent.layoutLevel = 0;
			fragment.allsCache.add(fragment.addTreeNode(parent));
		}

		fragment.mAdapter.refresh();
		fragment.insertContactFlag = false;
		fragment.refreshTree();
	}

}
