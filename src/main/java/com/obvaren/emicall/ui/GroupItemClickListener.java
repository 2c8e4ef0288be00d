/*
 * Handles taps in the group list. A group that is a leaf, already expanded or reports no users
 * becomes the current group and the left menu closes. Any other group is loaded if empty and then
 * toggled open or shut. In both cases the tree is redrawn at the end.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;
import com.obvaren.emicall.models.WebGroupInfo;

final class GroupItemClickListener implements AdapterView.OnItemClickListener {
	final ContactsFragment fragment;
	
	GroupItemClickListener(ContactsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		fragment.edSeachContacts.setText(""); // Clear search text
		ContactItem pci = (ContactItem) fragment.allGroups.get(position);
		if (pci != null) {
			int userCount = 0;
			// The user count is parsed from other_phone. A missing or non-numeric value leaves
			// userCount at 0, which makes the group selectable directly.
			try {
				userCount = Integer.valueOf(pci.other_phone);
			} catch (Exception e) {
			}
			if (WebGroupInfo.getInstance().isLeaf(pci.n_esnhead, pci.n_uid) || pci.isExpanded() || userCount == 0) {
				fragment.currentEsnhead = pci.n_esnhead;
				fragment.currentGroup = String.valueOf(pci.n_uid);
				fragment.groupSet = fragment.currentGroup;
				fragment.needRefreshCompany = true;
				fragment.closeLeftMenu();
				// If contacts are still being inserted, the tree is not redrawn and a loading
				// toast appears instead.
				if (fragment.insertContactFlag) {
					fragment.syncHandler.sendEmptyMessage(200);
					return;
				}
			} else {
				if (pci.getChildren().size() == 0) {
					fragment.insertContactToGroup(pci, false,position);
				}
				// Still loading the group's contacts: show a loading toast instead of expanding
				if (fragment.insertContactFlag) {
					fragment.syncHandler.sendEmptyMessage(200);
					return;
				}
				fragment.mGroupAdapter.toggleGroup(position);
			}
			fragment.refreshTree();
		}
	}
};
