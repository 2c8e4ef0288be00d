/*
 * Opens a two-entry menu for a long-pressed call-log row: delete, then add contact.
 */
package com.obvaren.emicall.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.CallLogItem;

final class DialerLogLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final DialerFragment fragment;

	DialerLogLongClickListener(DialerFragment dialerFragment) {
		fragment = dialerFragment;
	}

	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The list position is used directly as the index into callLoglist, so the adapter must
		// show that list in the same order.
		CallLogItem calllog = (CallLogItem) this.fragment.callLoglist
				.get(position);
		String[] menuDialogContent = new String[2];
		menuDialogContent[0] = this.fragment.getResources().getString(
				R.string.delcalllog);
		menuDialogContent[1] = this.fragment.getResources().getString(
				R.string.addContact);
		this.fragment.showMenuDialog(menuDialogContent, calllog, position);
		// Returning true consumes the long press.
		return true;
	}
}
