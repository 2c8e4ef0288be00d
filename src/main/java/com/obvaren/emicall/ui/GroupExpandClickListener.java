/*
 * Expands or collapses one row of the group tree when its toggle is tapped; the row at position 0
 * ignores taps.
 */
package com.obvaren.emicall.ui;

import android.view.View;

import com.obvaren.emicall.models.ContactItem;

final class GroupExpandClickListener implements View.OnClickListener {	
	final ContactsFragment.GroupTreeAdapter holder;
	final int position;
	final ContactItem item;
	
	GroupExpandClickListener(ContactsFragment.GroupTreeAdapter holder, int position, ContactItem item){
		this.holder = holder;
		this.position = position;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		if (position != 0) {
			// expand
			if (item.getChildren().size() == 0) {

				// A group with no children loads its contacts first. While insertContactFlag is
				// set, the tap only shows a loading toast (message 200) and nothing is toggled.
				holder.fragment.insertContactToGroup(item, false,position);
			}
			if (holder.fragment.insertContactFlag) {
				holder.fragment.syncHandler.sendEmptyMessage(200);
				return;
			}
			holder.toggleGroup(position);

			holder.fragment.refreshTree();
		}
	}
};
