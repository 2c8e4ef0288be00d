package com.obvaren.emicall.ui.messages;

import android.view.View;
import android.widget.AdapterView;

import com.obvaren.emicall.models.ContactItem;

/**
 * Opens contact details for a tapped receipt member.
 */
final class ReceiptMemberClickListener implements AdapterView.OnItemClickListener {
	final ReceiptsMembersActivity activity;

	ReceiptMemberClickListener(ReceiptsMembersActivity receiptsMembersActivity) {
		activity = receiptsMembersActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// Position indexes currentList directly, with no header offset. Null entries are ignored.
		ContactItem item = activity.currentList.get(position);
		if (item != null) {
			ReceiptsMembersActivity.startContactDetail(activity, item);
		}

	}

}
