/*
 * Handles the info screen's menu by position. Position 0 opens EditCustomerInfoDetailsActivity for
 * a result with request code 0 and the customer id. Position 1 shows the delete confirmation only
 * when customerItem is loaded. menuDialog is dismissed after any position.
 */
package com.obvaren.emicall.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class CustomerInfoDetailsItemClickListener implements OnItemClickListener {

	final CustomerInfoDetailsActivity activity;
	CustomerInfoDetailsItemClickListener(CustomerInfoDetailsActivity activity) {
		this.activity  = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			// 编辑客户信息
			Intent intent = new Intent(activity,
					EditCustomerInfoDetailsActivity.class);
			intent.putExtra("cid", activity.customerId);
			activity.startActivityForResult(intent, 0);
			break;
		case 1: {
			// 删除客户
			if (activity.customerItem != null) {
				CustomerInfoDetailsActivity.showDeleteConfirmDialog(activity);
			}
			break;
		}
		}
		activity.menuDialog.dismiss();
	}

}
